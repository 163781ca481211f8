/*
 * Edits either a channel's subject or its description in a single text field, chosen by the type
 * argument. newInstance packs the channel id, subject, description and type into arguments, and
 * onCreate reads them back. onCreateView binds the views, installs the listeners and configures
 * the field for the type; that last step also creates the ChannelEditPresenter. A text watcher
 * keeps the delete button, the character counter and the save button's enabled state in line with
 * the field. Saving submits through the presenter only when the text differs from the stored
 * value, and back navigation is handed to the hosting activity through navigator.
 */
package com.dorvitro.messenger.ui.channel.setting.editor;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dorvitro.dialog.CommonDialog;
import com.dorvitro.dialog.DialogFactory;
import com.dorvitro.messenger.AnalyticsHolder;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.analytics.Screen;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.ui.channel.ViewFragmentHandler;
import com.dorvitro.messenger.ui.common.BaseActivity;
import com.dorvitro.messenger.util.common.EmojiUtil;
import com.dorvitro.messenger.util.common.StringUtils;
import com.pridalio.android.toastappbase.log.BaseLog;

public class EditChannelInfoFragment extends Fragment implements View.OnClickListener,
        EditChannelInfoContract.EditChannelInfoView {

    /**
     * These values travel in the arguments and in the activity's edit_type extra. updateInputSize
     * compares the type against the literal 1, so the subject value must stay 1.
     */
    public static final int TYPE_CHAT_SUBJECT = 1;
    public static final int TYPE_CHAT_DESCRIPTION = 2;

    /**
     * Bundle keys used only between newInstance and readArguments. They are separate from the
     * activity's intent extra names.
     */
    private static final String EXTRA_CHANNEL_ID = "EXTRA_CHANNEL_ID";
    private static final String EXTRA_SUBJECT = "EXTRA_SUBJECT";
    private static final String EXTRA_DESCRIPTION = "EXTRA_DESCRIPTION";
    private static final String EXTRA_TYPE = "EXTRA_TYPE";

    /**
     * Set only when the hosting activity implements ViewFragmentHandler, and cleared in onDestroy.
     * While it is null, back requests do nothing.
     */
    private ViewFragmentHandler navigator;
    /**
     * Recreated in setupForEditType on every onCreateView, and destroyed in onDestroyView.
     */
    private EditChannelInfoContract.EditChannelInfoPresenter presenter;

    private View backButton;
    private View saveButton;
    
    private TextView subtitleView;
    private EditText inputField;
    private TextView inputSizeView;
    private View deleteButton;

    /**
     * The stored value for the current type, before emoji conversion. It is the reference
     * updateSaveEnabled compares against, to decide whether anything changed.
     */
    private String originalText;
    private String channelId;
    /**
     * Stays null when no value was supplied. saveChanges treats a null description as having
     * nothing stored.
     */
    private String subject = null;
    private String description = null;
    private int type;

    public static EditChannelInfoFragment newInstance(String channelId, String subject,
                                                      String description, int type) {
        Bundle args = new Bundle();
        args.putString(EXTRA_CHANNEL_ID, channelId);
        args.putString(EXTRA_SUBJECT, subject);
        args.putString(EXTRA_DESCRIPTION, description);
        args.putInt(EXTRA_TYPE, type);

        EditChannelInfoFragment fragment = new EditChannelInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        readArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_channel_info, container, false);

        bindViews(view);
        setListeners();
        setupForEditType();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A host that does not implement ViewFragmentHandler leaves navigator null.
        if (getActivity() instanceof ViewFragmentHandler) {
            navigator = (ViewFragmentHandler) getActivity();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is created along with the view, so it is released when the view goes; a
        // later onCreateView builds a new one.
        presenter.destroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        navigator = null;
    }

    private void readArguments() {
        Bundle args = getArguments();
        // Without arguments, channelId, subject and description stay null and type stays 0.
        // setupForEditType then takes the description branch, while saveChanges matches neither
        // type and does nothing.
        if (args == null) {
            BaseLog.w("EditChannelInfoFragment.Argument can not be null...");
            return;
        }

        channelId = args.getString(EXTRA_CHANNEL_ID, null);
        subject = args.getString(EXTRA_SUBJECT, null);
        description = args.getString(EXTRA_DESCRIPTION, null);
        type = args.getInt(EXTRA_TYPE, TYPE_CHAT_SUBJECT);
    }

    private void bindViews(View view) {
        inputField = view.findViewById(R.id.edit_field);
        subtitleView = view.findViewById(R.id.tv_subtitle);
        inputSizeView = view.findViewById(R.id.tv_input_size);
        backButton = view.findViewById(R.id.btn_back);
        saveButton = view.findViewById(R.id.btn_ok);
        deleteButton = view.findViewById(R.id.btn_delete);
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // clear a lone leading space, update delete button visibility, character input size and save button state
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A field that holds only a single space character is emptied. For example, typing
                // " " first clears the field, but " a" is kept because its length is 2. The
                // setText call re-enters this watcher with empty text, which hides the delete
                // button and refreshes the counter.
                if (s.length() == 1 && Character.isSpaceChar(s.charAt(0))) {
                    inputField.setText("");
                } else {
                    deleteButton.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
                    updateInputSize();
                }
                // Runs on every change, including the change that just cleared a lone space.
                updateSaveEnabled(s.toString());
            }
        });
    }

    private void setupForEditType() {
        // Any type other than TYPE_CHAT_SUBJECT gets the description setup.
        boolean isSubject = TYPE_CHAT_SUBJECT == type;
        if (isSubject) {
            subtitleView.setText(R.string.group_chatroom_subject);
            inputField.setHint(R.string.chat_setting_subject_hint);
            inputField.setSingleLine(true);
            // A subject is one line of up to 30 characters, and a description is multi-line with
            // up to 200. The same limits are repeated in updateInputSize, so the two places must
            // change together.
            setMaxLength(30);
            // originalText is assigned before the field is filled, because setText fires the
            // watcher and updateSaveEnabled compares against it. With a matching stored value,
            // save therefore starts disabled.
            originalText = subject;
        } else { // description
            subtitleView.setText(R.string.group_chatroom_description);
            inputField.setHint(R.string.chat_setting_description_hint);
            inputField.setSingleLine(false);
            setMaxLength(200);
            originalText = description;
        }

        if (StringUtils.isNotEmpty(originalText)) {
            inputField.setText(EmojiUtil.toEmoji(originalText));
        } else {
            inputField.setText("");
        }

        trackChangeScreen(isSubject);

        deleteButton.setVisibility(inputField.length() > 0 ? View.VISIBLE : View.GONE);
        // Puts the cursor after the pre-filled text, so typing appends to it.
        inputField.setSelection(inputField.length());
        updateInputSize();

        // Created after the field is filled. The presenter uses the channel id from the arguments
        // and the repository from DataComponent.
        presenter = new ChannelEditPresenter(this, channelId, DataComponent.getChannelRepository());

        inputField.requestFocus();
    }

    private void trackChangeScreen(boolean isSubject) {
        AnalyticsHolder.logScreen(
            isSubject ? Screen.ChannelSettingChangeSubject : 
                        Screen.ChannelSettingChangeDescription);
    }

    private void updateInputSize() {
        // The literal 1 is TYPE_CHAT_SUBJECT. For example, 12 characters in a subject show
        // "12/30", and the same 12 in a description show "12/200".
        int maxSize = 1 == type ? 30 : 200;
        inputSizeView.setText(inputField.length() + "/" + maxSize);
    }

    private void setMaxLength(int maxLength) {
        // setFilters replaces any existing filters with this single length filter. Text beyond the
        // limit is cut, whether it is typed or set in code.
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(maxLength);
        inputField.setFilters(filterArray);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                navigateBack(view);
                break;
            case R.id.btn_ok:
                saveChanges(view);
                break;
            case R.id.btn_delete:
                // Clearing the field fires the watcher, which hides the delete button and
                // recomputes the save state.
                inputField.setText("");
                break;
        }
    }

    private void saveChanges(View view) {
        CharSequence inputText = inputField.getText();
        // An empty subject is never submitted. An unchanged subject only navigates back, and the
        // comparison is against the raw stored subject.
        if (TYPE_CHAT_SUBJECT == type && null != inputText && 0 < inputText.length()) {
            if (!inputText.toString().equals(subject)) {
                presenter.submitTitle(inputText);
            } else {
                navigateBack(view);
            }
        } else if (TYPE_CHAT_DESCRIPTION == type) {
            // With no stored description, any non-empty text is submitted and empty text just goes
            // back. A stored description is submitted only when the text differs. For example, a
            // stored "abc" cleared to "" is not equal, so an empty description is submitted.
            if (null == description && 0 < inputText.length()) {
                presenter.submitDescription(inputText);
            } else {
                if (null == description || description.equals(inputText.toString())) {
                    navigateBack(view);
                } else {
                    presenter.submitDescription(inputText);
                }
            }
        }
    }

    private void navigateBack(View view) {
        // Without a navigator this call is silently ignored.
        if (null != navigator) navigator.handleFragmentView(view, this);
    }

    @Override
    public void onBackRequested() {
        // getView() is passed as is; EditChannelInfoActivity's handler ignores the view.
        navigateBack(getView());
    }

    @Override
    public void onError(int errorCode) {
        FragmentActivity activity = getActivity();
        if (null == activity) return;
        // Errors are dropped while a BaseActivity reports that its session is not synced.
        // Activities of other types continue to the dialogs.
        if (activity instanceof BaseActivity && !((BaseActivity) activity).isSessionSynced()) {
            return;
        }

        try {
            switch (errorCode) {
                // Both codes show a dialog whose button calls registerPushToken on the activity.
                // Activities that are not a BaseActivity get no dialog.
                case -400202: // account denied
                case -400201:
                    if (!(activity instanceof BaseActivity)) return;
                    CommonDialog deniedDialog = DialogFactory.createConfirmDialogWithButton(activity,
                            null, getString(R.string.alert_account_denied),
                            R.string.dialog_label_logout,
                            ((BaseActivity) activity)::registerPushToken);
                    deniedDialog.show();
                    break;
                // Shows an OK dialog with no action attached.
                case -300112: // subject already used
                    CommonDialog alreadyUsedDialog = DialogFactory.createConfirmDialogWithButton(activity,
                        getString(R.string.dialog_title_error),
                        getString(R.string.alert_already_used_title),
                        R.string.dialog_label_ok, null);
                    alreadyUsedDialog.show();
                    break;
                case -3: // invalid login session
                    if (!(activity instanceof BaseActivity)) return;
                    CommonDialog invalidSessionDialog = DialogFactory.createConfirmDialogWithButton(activity,
                            getString(R.string.dialog_title_error),
                            getString(R.string.dialog_message_login_invalidate),
                            R.string.dialog_label_ok,
                            ((BaseActivity) activity)::retryLogin);
                    // The dialog cannot be cancelled, so the user must press OK, which calls
                    // retryLogin.
                    invalidSessionDialog.setCancelable(false);
                    invalidSessionDialog.show();
                    break;
                case -5: // network failure
                    CommonDialog networkDialog = DialogFactory.createConfirmDialogWithButton(activity,
                        getString(R.string.dialog_title_error),
                        getString(R.string.alert_network_status_exception),
                        R.string.dialog_label_ok, null);
                    networkDialog.show();
                    break;
                // Every other code gets the generic error dialog. No listener is passed for its
                // button.
                default:
                    CommonDialog showDialog = DialogFactory.createConfirmDialogWithButton(activity,
                        getString(R.string.dialog_title_error),
                        getString(R.string.dialog_message_error),
                        R.string.dialog_label_retry, null);
                    showDialog.show();
                    break;
            }
        } catch (NullPointerException | ClassCastException e) {
            // A NullPointerException or ClassCastException thrown while building or showing a
            // dialog is logged instead of propagating.
            BaseLog.e(e);
        }
    }

    private void updateSaveEnabled(String currentText) {
        // Save needs text that differs from originalText; for example, with "Team" loaded,
        // retyping "Team" keeps save disabled. A subject must also be non-empty, but a description
        // may be empty. With no stored description, "" does not equal null, so save is enabled,
        // and saveChanges then only goes back.
        boolean hasTextToSave = null != currentText && !currentText.equals(originalText);
        boolean isValid = (TYPE_CHAT_SUBJECT == type 
                            && null != currentText && 0 < currentText.length())
            || TYPE_CHAT_DESCRIPTION == type;
        saveButton.setEnabled(hasTextToSave && isValid);
    }
}
