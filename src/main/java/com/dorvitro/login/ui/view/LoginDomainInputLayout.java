/*
 * Hosts two alternative address inputs, one for an organization name shown with a domain suffix
 * and one for a server entry, and treats whichever of the two sub-layouts is visible as the active
 * one. setType switches between them, clears the hidden field and resets errors. Every text change
 * and mode switch pushes the active field's empty state to one subject, while Enter, Next or
 * submitInput pushes its text to another. Callers subscribe to those streams and report failures
 * back through the error methods, which mark and focus the active field.
 */
package com.dorvitro.login.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.dorvitro.entity.LoginType;
import com.dorvitro.login.R;
import com.dorvitro.messenger.util.system.KeyboardUtil;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class LoginDomainInputLayout extends FrameLayout {

    private View cloudLayout;
    private View serverLayout;
    private EditText cloudInput;
    private EditText serverInput;
    private TextView domainText;
    /**
     * Emits true when the active field is empty and false otherwise; a PublishSubject keeps no
     * last value, so a subscriber only sees states emitted after it subscribes.
     */
    private PublishSubject<Boolean> editTextEmptySubject = PublishSubject.create();
    /**
     * Carries the active field's text on each submit, possibly an empty string, since no check is
     * made here.
     */
    private PublishSubject<String> editTextContentSubject = PublishSubject.create();

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            // IME_NULL is the action id for a hardware Enter key and IME_ACTION_NEXT for the
            // keyboard's Next button; returning true consumes the event so the default focus move
            // does not also run, while other actions get default handling.
            if (actionId == EditorInfo.IME_NULL ||
                    actionId == EditorInfo.IME_ACTION_NEXT) {
                submitInput();
                return true;
            }
            return false;
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Shared by both fields, so it also fires for edits in the hidden one, including the
            // clearing done by setType; notifyEmptyState reads the visible field, so the emitted
            // value reflects the active input.
            notifyEmptyState();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public LoginDomainInputLayout(Context context) {
        this(context, null);
    }

    public LoginDomainInputLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoginDomainInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Views must be bound before listeners are attached, because registerListeners
        // dereferences both EditText fields.
        initLayout();
        registerListeners();
    }

    private void initLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_domain_input, this, true);

        cloudLayout = findViewById(R.id.cloud);
        serverLayout = findViewById(R.id.server);
        // Both sub-layouts use the same ids, so each child is looked up inside its own parent;
        // findViewById on this view would return the first match for both. Only the cloud layout
        // has a suffix label.
        domainText = cloudLayout.findViewById(R.id.tv_domain);
        cloudInput = cloudLayout.findViewById(R.id.input_org);
        serverInput = serverLayout.findViewById(R.id.input_org);

        // Starts with the cloud suffix; setType replaces it for any non-server type.
        domainText.setText(getDomainSuffix(LoginType.CLOUD));
    }

    private void registerListeners() {
        cloudInput.addTextChangedListener(textWatcher);
        serverInput.addTextChangedListener(textWatcher);
        cloudInput.setOnEditorActionListener(editorActionListener);
        serverInput.setOnEditorActionListener(editorActionListener);
    }

    public void setType(LoginType type) {
        // Any type other than SERVER, including null, takes the suffixed branch, and for null
        // getDomainSuffix throws when calling getPostfix.
        if (LoginType.SERVER.equals(type)) {
            cloudLayout.setVisibility(View.GONE);
            serverLayout.setVisibility(View.VISIBLE);
            // Visibility changes first, so the watcher triggered by clearing the hidden field
            // already reads the newly visible one.
            cloudInput.setText("");
        } else {
            cloudLayout.setVisibility(View.VISIBLE);
            serverLayout.setVisibility(View.GONE);
            domainText.setText(getDomainSuffix(type));
            serverInput.setText("");
        }
        // Emits explicitly for the newly active field, since its own content may not have changed
        // during the switch.
        notifyEmptyState();
        // Runs after the visibility change, so it clears the error on, hides the keyboard for and
        // focuses the newly active field.
        hideError();
    }

    private String getDomainSuffix(LoginType type) {
        // For example, a type whose postfix is abc yields .abc.
        return "." + type.getPostfix();
    }

    public void submitInput() {
        // Either field could hold the keyboard, so both are asked to hide it before the text goes
        // out.
        KeyboardUtil.hideKeyboard(getContext(), cloudInput);
        KeyboardUtil.hideKeyboard(getContext(), serverInput);
        editTextContentSubject.onNext(getActiveEditText());
    }

    public void showNotFoundError() {
        // Cloud mode uses the organization message and server mode the URL message, each on its
        // own field with the keyboard reopened.
        if (cloudLayout.getVisibility() == View.VISIBLE) {
            cloudInput.setError(getResources().getString(R.string.error_not_found_organization));
            KeyboardUtil.showKeyboard(getContext(), cloudInput);
            cloudInput.requestFocus();
        } else {
            serverInput.setError(getResources().getString(R.string.error_not_found_url));
            KeyboardUtil.showKeyboard(getContext(), serverInput);
            serverInput.requestFocus();
        }
    }

    public void showAlreadyLoggedInError() {
        // Unlike the other error methods this one focuses the field without reopening the
        // keyboard, and both modes use the same message.
        if (cloudLayout.getVisibility() == View.VISIBLE) {
            cloudInput.setError(getResources().getString(R.string.error_already_logged_in_organization));
            cloudInput.requestFocus();
        } else {
            serverInput.setError(getResources().getString(R.string.error_already_logged_in_organization));
            serverInput.requestFocus();
        }
    }

    public void showSslError() {
        String errorMessage = getResources().getString(R.string.ssl_error);
        if (cloudLayout.getVisibility() == View.VISIBLE) {
            cloudInput.setError(errorMessage);
            KeyboardUtil.showKeyboard(getContext(), cloudInput);
            cloudInput.requestFocus();
        } else {
            serverInput.setError(errorMessage);
            KeyboardUtil.showKeyboard(getContext(), serverInput);
            serverInput.requestFocus();
        }
    }

    public void showNetworkError(String error) {
        StringBuilder builder = new StringBuilder();
        builder.append(getResources().getString(R.string.network_error));
        // With error timeout the text becomes the network error string, then (timeout), a line
        // break and the login-error postfix string; a null or empty error omits the parenthesised
        // part.
        if (!TextUtils.isEmpty(error)) {
            builder.append("(").append(error).append(")");
        }
        builder.append("\n").append(getResources().getString(R.string.postfix_login_error));
        if (cloudLayout.getVisibility() == View.VISIBLE) {
            cloudInput.setError(builder);
            KeyboardUtil.showKeyboard(getContext(), cloudInput);
            cloudInput.requestFocus();
        } else {
            serverInput.setError(builder);
            KeyboardUtil.showKeyboard(getContext(), serverInput);
            serverInput.requestFocus();
        }
    }

    public void showError(@StringRes int id) {
        if (cloudLayout.getVisibility() == View.VISIBLE) {
            cloudInput.setError(getResources().getString(id));
            KeyboardUtil.showKeyboard(getContext(), cloudInput);
            cloudInput.requestFocus();
        } else {
            serverInput.setError(getResources().getString(id));
            KeyboardUtil.showKeyboard(getContext(), serverInput);
            serverInput.requestFocus();
        }
    }

    public void hideError() {
        if (cloudLayout.getVisibility() == View.VISIBLE) {
            cloudInput.setError(null);
            KeyboardUtil.hideKeyboard(getContext(), cloudInput);
            // Focus is still requested so the active field stays ready for input even though the
            // keyboard is hidden.
            cloudInput.requestFocus();
        } else {
            serverInput.setError(null);
            KeyboardUtil.hideKeyboard(getContext(), serverInput);
            serverInput.requestFocus();
        }
    }

    public void setText(String text) {
        if (cloudLayout.getVisibility() == View.VISIBLE) {
            // Writes only the active field; the change goes through the shared watcher and emits a
            // new empty state.
            cloudInput.setText(text);
        } else {
            serverInput.setText(text);
        }
    }

    private void notifyEmptyState() {
        String text = getActiveEditText();
        editTextEmptySubject.onNext(TextUtils.isEmpty(text));
    }

    private String getActiveEditText() {
        if (cloudLayout.getVisibility() == View.VISIBLE) {
            // Callers get an empty string rather than null for an empty field.
            return cloudInput.getText().toString();
        } else {
            return serverInput.getText().toString();
        }
    }

    public Observable<Boolean> getEditTextEmptyObservable() {
        // hide() exposes the subject only as an Observable, so subscribers cannot push values into
        // it.
        return editTextEmptySubject.hide();
    }

    public Observable<String> getEditTextContentObservable() {
        return editTextContentSubject.hide();
    }
}
