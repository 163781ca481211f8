/*
 * Shows a dialog with an optional title, one text field and confirm/cancel buttons, and reports
 * the entered text or the cancellation to listeners. Callers set the title, hint, prefill text,
 * button labels and listeners first. onCreate reads these fields once, so changes made after the
 * dialog is first created do not reach the views. onCreate binds the views, applies the stored
 * settings, wires both buttons and finally widens the confirm button when its label is long.
 */
package com.dorvitro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class CommonInputDialog extends Dialog {

    public interface ConfirmListener {
        void onConfirm(CharSequence text);
    }

    public interface CancelListener {
        void onCancel();
    }

    private TextView titleView;
    private EditText editText;
    private TextView confirmButton;
    private TextView cancelButton;

    private CharSequence title;
    private CharSequence hint;
    private CharSequence text;
    /**
     * -1 marks a label resource as unset; the confirm button then keeps its layout text, while the
     * cancel button is hidden.
     */
    private int confirmTextResId = -1;
    private ConfirmListener confirmListener;
    private int cancelTextResId = -1;
    private CancelListener cancelListener;
    private int lengthLimit = -1;
    private int inputType = -1;
    private boolean singleLine = false;
    private boolean blockSpaces;
    /**
     * Filled by setLengthLimit; each call adds another LengthFilter instead of replacing an
     * earlier one.
     */
    private List<InputFilter> inputFilters = new ArrayList<>();

    public CommonInputDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features can only be requested before
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_common_input_dialog);

        bindViews();
        initTitle();
        applyInput();
        bindConfirmButton();
        bindCancelButton();

        // Runs last so it compares the labels after bindConfirmButton and bindCancelButton have
        // applied any resource text.
        adjustButtonWeight();
    }

    /**
     * Only stores the title for initTitle without calling super, so the text appears in the
     * layout's own title view rather than as the window title.
     */
    @Override
    public void setTitle(@Nullable CharSequence title) {
        this.title = title;
    }

    public CommonInputDialog setHint(@Nullable CharSequence hint) {
        this.hint = hint;
        return this;
    }

    /**
     * The first argument caps the field through a LengthFilter; for example, 20 stops input at 20
     * characters.
     */
    public CommonInputDialog setLengthLimit(int inputMaxLength, int lengthLimit) {
        this.inputFilters.add(new InputFilter.LengthFilter(inputMaxLength));
        this.lengthLimit = lengthLimit;
        return this;
    }

    public CommonInputDialog setText(@Nullable CharSequence text) {
        this.text = text;
        return this;
    }

    public void setConfirmTextResId(int resId) {
        confirmTextResId = resId;
    }

    public void setConfirmListener(@Nullable ConfirmListener listener) {
        confirmListener = listener;
    }

    public void setCancelTextResId(int resId) {
        cancelTextResId = resId;
    }

    public void setCancelListener(@Nullable CancelListener listener) {
        cancelListener = listener;
    }

    private void bindViews() {
        titleView = findViewById(R.id.title);
        editText = findViewById(R.id.edit_text);
        confirmButton = findViewById(R.id.btnOk);
        cancelButton = findViewById(R.id.btnCancel);
    }

    private void initTitle() {
        // The title view is made visible only when a title was set; otherwise it keeps the
        // visibility it has in the layout.
        if (title != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    private void applyInput() {
        if (hint != null) {
            editText.setHint(hint);
        }

        if (text != null) {
            editText.setText(text);
            // Puts the cursor after the prefilled text, for example at position 5 for "hello".
            editText.setSelection(text.length());
        }

        // Skipped when the list is empty, so the field keeps the filters it already has.
        if (!inputFilters.isEmpty()) {
            editText.setFilters(inputFilters.toArray(new InputFilter[inputFilters.size()]));
        }

        if (inputType != -1) {
            editText.setRawInputType(inputType);
        }
        editText.setSingleLine(singleLine);
        // Added after the prefill above, so the initial text does not pass through this watcher
        // and the confirm button's state changes only once the text is edited.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // With blockSpaces set, a single space character as the whole content is cleared;
                // setText then fires this method again with empty text, which disables confirm.
                if (blockSpaces && s.length() == 1 && Character.isSpaceChar(s.charAt(0))) {
                    editText.setText("");
                    return;
                }
                // Confirm is enabled for any non-empty text; a pasted pair of spaces, for example,
                // has length 2 and passes.
                if (s.length() > 0) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }
        });
    }

    private void bindConfirmButton() {
        if (confirmTextResId != -1) {
            confirmButton.setText(confirmTextResId);
        }
        confirmButton.setOnClickListener(this::onConfirmClicked);
    }

    private void onConfirmClicked(View v) {
        // Dismisses first, then hands the listener the field's Editable as returned by getText.
        dismiss();
        if (confirmListener != null) {
            confirmListener.onConfirm(editText.getText());
        }
    }

    private void bindCancelButton() {
        // Without a label resource the cancel button is hidden, although its click handler is
        // still set.
        if (cancelTextResId != -1) {
            cancelButton.setText(cancelTextResId);
        } else {
            cancelButton.setVisibility(View.GONE);
        }
        cancelButton.setOnClickListener(this::onCancelClicked);
    }

    private void onCancelClicked(View v) {
        dismiss();
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }

    private void adjustButtonWeight() {
        CharSequence confirm = this.confirmButton.getText();
        CharSequence cancel = this.cancelButton.getText();
        // Example: a 10-character confirm label beside a 2-character cancel label gives 10 > 4, so
        // confirm gets weight 2. The cast requires the button's parent to be a LinearLayout.
        if (confirm != null && cancel != null
                && confirm.length() > 2 * cancel.length()) {
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) confirmButton.getLayoutParams();
            param.weight = 2;
            confirmButton.setLayoutParams(param);
        }
    }
}
