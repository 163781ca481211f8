/*
 * Lists the member's profile fields as rows (name, nickname, email, department, position, tel and
 * phone), each with display text, an editor and an edit button. It lets the user edit one row at a
 * time. setProfile, setEditable and setOrganizationEnabled each rebind every row through
 * refreshFields. Clicking a row's edit button switches it into an editor and emits true on the
 * edit-mode subject. finishEditing copies the editor text into the stored Member and emits that
 * member and then false, before switching rows back to display mode.
 */
package com.dorvitro.messenger.ui.profile.setting;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.util.system.KeyboardUtil;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class ProfileSettingLayout extends LinearLayout {

    /**
     * Emits true when a row starts editing and false when editing finishes. The fragment uses it
     * to show the OK button and disable other sections.
     */
    private final PublishSubject<Boolean> editModeEnabledSubject = PublishSubject.create();
    /**
     * Emits the stored Member instance, changed in place by getMember, once per finishEditing.
     */
    private final PublishSubject<Member> editedMemberSubject = PublishSubject.create();

    private boolean editable;

    private LinearLayout rootLayout;

    private ConstraintLayout nameLayout;
    private ConstraintLayout nicknameLayout;
    private ConstraintLayout emailLayout;
    private ConstraintLayout departmentLayout;
    private ConstraintLayout positionLayout;
    private ConstraintLayout telLayout;
    private ConstraintLayout phoneLayout;

    private Member member;

    /**
     * Starts true, so department, position and tel are not editable until
     * setOrganizationEnabled(false) arrives.
     */
    private boolean organizationEnabled = true;

    public ProfileSettingLayout(Context context) {
        super(context);
        initViews(context);
    }

    public ProfileSettingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ProfileSettingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.layout_profile_setting, this);

        rootLayout = findViewById(R.id.profile_setting_root_view);

        nameLayout = findViewById(R.id.profile_name_layout);

        nicknameLayout = findViewById(R.id.profile_nickname_layout);

        emailLayout = findViewById(R.id.profile_email_layout);

        departmentLayout = findViewById(R.id.profile_department_layout);
        positionLayout = findViewById(R.id.profile_position_layout);
        telLayout = findViewById(R.id.profile_tel_layout);
        phoneLayout = findViewById(R.id.profile_phone_layout);
    }

    /**
     * Returns the subject itself rather than a hidden view of it; finishEditing also emits through
     * this getter.
     */
    public PublishSubject<Boolean> getEditModeEnabledPublishSubject() {
        return editModeEnabledSubject;
    }

    public Observable<Member> getEditedMemberObservable() {
        return editedMemberSubject.hide();
    }

    /**
     * The same Member instance is kept and later changed in place by getMember.
     */
    public void setProfile(Member member) {
        this.member = member;
        refreshFields();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        refreshFields();
    }

    public void setOrganizationEnabled(boolean enable) {
        this.organizationEnabled = enable;
        refreshFields();
    }

    /**
     * Does nothing while no member is set, so an earlier setEditable or setOrganizationEnabled
     * takes effect when the profile arrives. Email is never editable. Department, position and tel
     * are editable only when editing is allowed and the organization chart is off. Name, nickname
     * and phone follow editable alone. Only the name row is given false for its divider.
     */
    private void refreshFields() {
        if (member != null) {
            // name
            bindField(nameLayout,
                    getContext().getString(R.string.my_profile_name),
                    member.getName(),
                    false,
                    editable,
                    60,
                    InputType.TYPE_CLASS_TEXT);

            // nickname
            bindField(nicknameLayout,
                    getContext().getString(R.string.my_profile_nickname),
                    member.getNickname(),
                    true,
                    editable,
                    15,
                    InputType.TYPE_CLASS_TEXT);

            // email
            bindField(emailLayout,
                    getContext().getString(R.string.my_profile_email),
                    member.getEmailAddress(),
                    true,
                    false,
                    0,
                    InputType.TYPE_CLASS_TEXT);

            // department
            bindField(departmentLayout,
                    getContext().getString(R.string.my_profile_department),
                    member.getDepartment(),
                    true,
                    editable && !organizationEnabled,
                    60,
                    InputType.TYPE_CLASS_TEXT);

            // position
            bindField(positionLayout,
                    getContext().getString(R.string.my_profile_position),
                    member.getPosition(),
                    true,
                    editable && !organizationEnabled,
                    60,
                    InputType.TYPE_CLASS_TEXT);

            // tel
            bindField(telLayout,
                    getContext().getString(R.string.my_profile_tel),
                    member.getTel(),
                    true,
                    editable && !organizationEnabled,
                    20,
                    InputType.TYPE_CLASS_NUMBER);

            // phone
            bindField(phoneLayout,
                    getContext().getString(R.string.my_profile_phone),
                    member.getPhone(),
                    true,
                    editable,
                    20,
                    InputType.TYPE_CLASS_NUMBER);
        }
    }

    /**
     * Rebinding replaces the length filter, input type, editor text and both listeners on each
     * call. The editable flag is stored as the edit button's tag because saveEditedFields reads it
     * back. Email passes a max length of 0, but its edit button is always hidden, so its editor is
     * not reached through this class.
     */
    private void bindField(View itemView, String title, String content, boolean divider,
                           boolean editable, int maxLength, int editInputType) {
        View uiDivider = itemView.findViewById(R.id.my_profile_divider);
        TextView uiTitle = itemView.findViewById(R.id.my_profile_title);
        TextView uiContent = itemView.findViewById(R.id.my_profile_content);
        TextView uiEdit = itemView.findViewById(R.id.my_profile_edit_button);
        EditText uiEditText = itemView.findViewById(R.id.my_profile_edit_text);

        uiDivider.setVisibility(divider ? VISIBLE : GONE);

        uiTitle.setText(title);

        uiContent.setText(content);

        uiEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        uiEditText.setInputType(editInputType);
        uiEditText.setText(content);
        uiEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The keyboard's Done action commits the current row, the same as OK in the
                // fragment.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    finishEditing();
                    return true;
                }

                return false;
            }
        });

        uiEdit.setVisibility(editable ? VISIBLE : GONE);
        uiEdit.setClickable(editable);
        uiEdit.setTag(editable);
        uiEdit.setOnClickListener((v) -> onEditClicked(uiContent, uiEditText, uiEdit, v));
    }

    private void onEditClicked(TextView content, EditText editText, TextView editButton, View v) {
        startEditing(content, editText, editButton);
    }

    /**
     * Switches this row to its editor and announces edit mode. The editor is filled from the
     * displayed text with the cursor at the end. The keyboard is posted with a 50 ms delay.
     * Finally, every row's edit button is hidden, so no second row can start editing until
     * finishEditing shows them again.
     */
    private void startEditing(TextView content, EditText editText, TextView editButton) {
        setEditState(true, content, editText,  editButton);
        editModeEnabledSubject.onNext(true);

        editText.requestFocus();
        editText.postDelayed(() -> showKeyboard(editText), 50);
        editText.setText(content.getText());
        editText.setSelection(editText.getText() != null ? editText.getText().length() : 0);

        hideEditButtons();
    }

    private static void showKeyboard(EditText editText) {
        KeyboardUtil.showKeyboard(editText.getContext(), editText);
    }

    /**
     * When no member has been set, getMember returns null and nothing is emitted or restored.
     * Otherwise getMember runs first, so the rows still in edit state are found by their visible
     * editors before saveEditedFields switches them back.
     */
    public void finishEditing() {
        Member profile = getMember();
        if (profile != null) {
            editedMemberSubject.onNext(profile);
            getEditModeEnabledPublishSubject().onNext(false);
            saveEditedFields();
        }
    }

    private void hideEditButtons() {
        for (int index = 0; index < rootLayout.getChildCount(); index++) {
            View itemView = rootLayout.getChildAt(index);
            TextView editButton = itemView.findViewById(R.id.my_profile_edit_button);
            if (editButton != null && editButton.getVisibility() == VISIBLE) {
                editButton.setVisibility(GONE);
            }
        }
    }

    /**
     * Only rows whose tag says editable are switched back to display mode, which also shows their
     * edit button again. Rows that are not editable keep their button hidden.
     */
    private void saveEditedFields() {
        for (int index = 0; index < rootLayout.getChildCount(); index++) {
            View itemView = rootLayout.getChildAt(index);
            TextView content = itemView.findViewById(R.id.my_profile_content);

            TextView editButton = itemView.findViewById(R.id.my_profile_edit_button);

            EditText editText = itemView.findViewById(R.id.my_profile_edit_text);

            if (editButton != null && (boolean) editButton.getTag()) {
                setEditState(false, content, editText,  editButton);
            }
        }
    }

    /**
     * Exactly one of the text and the editor is visible. The edit button shows only in display
     * mode.
     */
    private void setEditState(boolean isEditing, TextView content, EditText editText,  TextView editButton) {
        content.setVisibility(isEditing ? GONE : VISIBLE);
        editText.setVisibility(isEditing ? VISIBLE : GONE);
        editButton.setVisibility(isEditing ? GONE : VISIBLE);
    }

    /**
     * Copies the editing row's editor text into the member given to setProfile and returns that same
     * instance. Rows are matched by their visible title, so titles must stay distinct. Email has
     * no branch and is never copied.
     */
    private Member getMember() {
        for (int index = 0; index < rootLayout.getChildCount(); index++) {
            View itemView = rootLayout.getChildAt(index);

            TextView uiTitle = itemView.findViewById(R.id.my_profile_title);
            TextView uiContent = itemView.findViewById(R.id.my_profile_content);

            EditText uiEditText = itemView.findViewById(R.id.my_profile_edit_text);
            // A visible editor marks the row being edited. Its text becomes the displayed content,
            // and the editor is cleared. For example, "Kai" typed in the nickname row becomes that
            // row's text and the member's nickname.
            if (uiEditText != null && uiEditText.getText() != null
                    && uiEditText.getVisibility() == VISIBLE) {

                CharSequence subject = uiTitle.getText();
                String content = uiEditText.getText().toString();
                uiContent.setText(content);
                uiEditText.setText("");

                if (subject.equals(getContext().getString(R.string.my_profile_name))) {
                    member.setName(content);

                } else if (subject.equals(getContext().getString(R.string.my_profile_nickname))) {
                    member.setNickname(content);

                } else if (subject.equals(getContext().getString(R.string.my_profile_department))) {
                    member.setDepartment(content);

                } else if (subject.equals(getContext().getString(R.string.my_profile_position))) {
                    member.setPosition(content);

                } else if (subject.equals(getContext().getString(R.string.my_profile_tel))) {
                    member.setTel(content);

                } else if (subject.equals(getContext().getString(R.string.my_profile_phone))) {
                    member.setPhone(content);

                }
            }
        }
        // Null when setProfile was never called, which finishEditing treats as nothing to commit.
        return member;
    }
}
