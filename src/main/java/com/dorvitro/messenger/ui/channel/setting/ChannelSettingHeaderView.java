/*
 * Renders the top section of a channel settings screen and turns taps and switch flips into calls
 * on a single ChannelSettingHeaderListener. The host pushes state in through setters: the me flag,
 * translate availability and on flag, language, archived flag, member role and checked states.
 * Each setter stores its value in a field and re-runs the refresh helpers, which derive visibility
 * and enabled flags from all stored fields together. Programmatic switch changes detach the change
 * listener around setChecked, so host-driven updates are not echoed back as user actions.
 * Archiving goes through a confirmation dialog, and the archive switch only moves when the host
 * later calls setArchived.
 */
package com.dorvitro.messenger.ui.channel.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dorvitro.dialog.CommonDialog;
import com.dorvitro.dialog.DialogFactory;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.entity.ChannelMemberRole;

public class ChannelSettingHeaderView extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Callbacks for user actions in the header. Both dispatch methods return early when no
     * listener is set, so taps and flips made then are dropped rather than queued.
     */
    public interface ChannelSettingHeaderListener {
        void onPushChecked(boolean isChecked);
        void onTranslateChecked(boolean isChecked);

        void onAdminChecked(boolean isChecked);

        /**
         * Receives the requested archive state, which is the opposite of the switch's state at tap
         * time, and only after the user confirms the dialog.
         */
        void onArchiveConfirmed(boolean isChecked);

        void onStarClick();

        void onInviteClick();

        void onLeaveClick();

        void onLanguageClick();

        void onSubjectClick();

        void onDescriptionClick();

    }

    /**
     * True while the header is collapsed by applyVisibility; updateTranslateVisibility reads it to
     * keep the translate row gone.
     */
    private boolean hidden;
    /**
     * Whether the channel is the user's own conversation; when true the push and translate rows
     * are hidden and setPushChecked ignores updates.
     */
    private boolean isMe;
    private String language;
    private ChannelSettingHeaderListener listener;
    /**
     * Last value given to setArchived; refreshAdminEnabled and updateTranslateVisibility read this
     * field rather than any argument.
     */
    private boolean isArchived;

    /**
     * Null until setMyMemberRole is called; a null role counts as neither admin nor creator in
     * both refresh helpers.
     */
    private ChannelMemberRole myMemberRole;

    private View subjectWithDescriptionLayout;
    private TextView subjectText;
    private TextView descriptionText;

    private View starLayout;
    private ImageView starIcon;
    private TextView starText;

    private View inviteLayout;

    private View leaveLayout;
    private TextView leaveText;

    private View pushBottomLine;
    private View pushContainer;
    private TextView pushText;
    private ImageView pushIcon;
    private Switch pushSwitch;

    private View translateBottomLine;
    private View translateContainer;
    private ImageView translateIcon;
    private TextView translateText;
    private Switch translateSwitch;

    private View languageLayout;
    private ImageView languageIcon;
    private TextView languageSettingText;
    private TextView selectedLanguageText;

    private View adminHeader;
    private View adminContainer;
    private ImageView adminIcon;
    private TextView adminFeatureText;
    private Switch adminSwitch;

    private View archiveHeader;
    private View archiveContainer;
    private ImageView archiveIcon;
    private TextView archiveTitleText;
    private Switch archiveSwitch;

    /**
     * Inputs of updateTranslateVisibility, each set through a setter that re-runs it.
     */
    private boolean isTranslateAvailable;
    private boolean isTranslateOn;

    private View subjectButton;
    private View descriptionButton;
    /**
     * Tap target for archiving; the archive switch itself gets no change listener, so it only
     * displays the state set by setArchived.
     */
    private View archiveButton;

    public ChannelSettingHeaderView(final Context context) {
        super(context);
        init(context);
    }

    public ChannelSettingHeaderView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChannelSettingHeaderView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflates the layout into this view, caches the child views and registers this object as
     * click or change listener; all three constructors end here, so the view references are set
     * before any setter runs.
     */
    private void init(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_channel_setting_header, this, true);

        subjectWithDescriptionLayout = findViewById(R.id.subject_with_description_layout);

        subjectText = findViewById(R.id.tv_chatroom_subject);
        descriptionText = findViewById(R.id.tv_chatroom_description);

        starLayout = findViewById(R.id.action_star_layout);
        starIcon = findViewById(R.id.star_icon);
        starText = findViewById(R.id.star_text);

        inviteLayout = findViewById(R.id.action_invite_layout);

        leaveText = findViewById(R.id.leave_text_view);
        leaveLayout = findViewById(R.id.action_leave_layout);

        pushContainer = findViewById(R.id.push_container);
        pushIcon = findViewById(R.id.alarm_icon);
        pushText = findViewById(R.id.notification_text_view);
        pushSwitch = findViewById(R.id.switch_push);
        pushBottomLine = findViewById(R.id.push_bottom_line);

        translateIcon = findViewById(R.id.alarm_icon_1);
        translateText = findViewById(R.id.translate_text_view);
        translateContainer = findViewById(R.id.translate_container);
        translateSwitch = findViewById(R.id.switch_translate);

        languageIcon = findViewById(R.id.lang_icon);
        languageSettingText = findViewById(R.id.language_setting_text_view);
        languageLayout = findViewById(R.id.btn_language_layout);
        selectedLanguageText = findViewById(R.id.tv_selected_lang);
        translateBottomLine = findViewById(R.id.switch_translate_bottom_line);

        adminHeader = findViewById(R.id.admin_header);
        adminIcon = findViewById(R.id.admin_icon);
        adminFeatureText = findViewById(R.id.admin_feature);
        adminContainer = findViewById(R.id.admin_container);
        adminSwitch = findViewById(R.id.switch_admin);

        subjectButton = findViewById(R.id.btn_chatroom_subject);
        descriptionButton = findViewById(R.id.btn_chatroom_description);

        archiveHeader = findViewById(R.id.archive_header);
        archiveContainer = findViewById(R.id.archive_container);
        archiveIcon = findViewById(R.id.archive_icon);
        archiveTitleText = findViewById(R.id.archive_title);
        archiveButton = findViewById(R.id.archive_button);
        archiveSwitch = findViewById(R.id.switch_archive);

        // The archive switch is left without a listener; archiving is driven only by archiveButton
        // taps and the dialog.
        subjectButton.setOnClickListener(this);
        descriptionButton.setOnClickListener(this);
        starLayout.setOnClickListener(this);
        inviteLayout.setOnClickListener(this);
        pushSwitch.setOnCheckedChangeListener(this);
        archiveButton.setOnClickListener(this);
        translateSwitch.setOnCheckedChangeListener(this);
        languageLayout.setOnClickListener(this);
        leaveLayout.setOnClickListener(this);
        adminSwitch.setOnCheckedChangeListener(this);
    }

    public void setListener(final ChannelSettingHeaderListener l) {
        listener = l;
    }

    /**
     * Maps the clicked view's id to a listener callback; the archive button instead opens a
     * confirmation dialog and the listener is called later, on confirm.
     */
    public void onClick(final android.view.View v) {
        if (listener == null) return;

        switch (v.getId()) {
            case R.id.btn_chatroom_subject: {
                listener.onSubjectClick();
            }
            break;

            case R.id.btn_chatroom_description: {
                listener.onDescriptionClick();
            }
            break;

            case R.id.action_invite_layout: {
                listener.onInviteClick();
            }
            break;

            case R.id.action_leave_layout: {
                listener.onLeaveClick();
            }
            break;

            case R.id.action_star_layout: {
                listener.onStarClick();
            }
            break;

            case R.id.btn_language_layout: {
                listener.onLanguageClick();
            }
            break;

            case R.id.archive_button: {
                // Requests the opposite of the switch's current state, e.g. an unchecked switch
                // produces the archive prompt with true.
                showArchiveDialog(!archiveSwitch.isChecked());
            }
        }
    }

    /**
     * Forwards user flips of the push, translate and admin switches; flips made by the setters
     * never reach here because those detach this listener first.
     */
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        if (listener == null) return;

        if (buttonView.getId() == R.id.switch_push) {
            listener.onPushChecked(isChecked);
        } else if (buttonView.getId() == R.id.switch_translate) {
            listener.onTranslateChecked(isChecked);
        } else if (buttonView.getId() == R.id.switch_admin) {
            listener.onAdminChecked(isChecked);
        }
    }

    /**
     * With hidden true, most sections are set GONE while the push and invite rows are untouched.
     * Otherwise a direct conversation hides subject, admin and archive sections, plus push and
     * leave when isMe, while a group conversation shows leave and subject again. Visibility set by
     * an earlier call stays unless a later branch overrides it.
     */
    public void applyVisibility(boolean hidden, boolean isDm) {
        this.hidden = hidden;

        if (hidden) {
            leaveLayout.setVisibility(GONE);
            starLayout.setVisibility(GONE);
            // hidden was stored above, so this call always sets the translate row GONE.
            updateTranslateVisibility();
            languageLayout.setVisibility(GONE);
            subjectWithDescriptionLayout.setVisibility(GONE);
            adminHeader.setVisibility(GONE);
            adminContainer.setVisibility(GONE);
            archiveHeader.setVisibility(GONE);
            archiveContainer.setVisibility(GONE);
        } else {
            if (isDm) {
                if (isMe) {
                    pushContainer.setVisibility(GONE);
                    leaveLayout.setVisibility(GONE);
                }

                subjectWithDescriptionLayout.setVisibility(GONE);

                adminHeader.setVisibility(GONE);
                adminContainer.setVisibility(GONE);
                archiveHeader.setVisibility(GONE);
                archiveContainer.setVisibility(GONE);
            } else {
                leaveLayout.setVisibility(VISIBLE);
                subjectWithDescriptionLayout.setVisibility(VISIBLE);
            }

        }
    }

    /**
     * Disables the editable rows while archived and enables them otherwise. The admin switch goes
     * through refreshAdminEnabled instead, which also checks the member role and reads the stored
     * isArchived field rather than this argument.
     */
    public void applyArchivedState(boolean isArchived) {
        final boolean enabled = !isArchived;
        setSubjectEnabled(enabled);
        setStarEnabled(enabled);
        setTranslateControlsEnabled(enabled);
        setPushControlsEnabled(enabled);
        refreshAdminEnabled();
        setLeaveEnabled(enabled);
    }

    public void setSubject(CharSequence s) {
        subjectText.setText(s);
    }

    public CharSequence getDisplayTitle() {
        return subjectText.getText();
    }

    public void setDescription(CharSequence s) {
        descriptionText.setText(s);
    }

    public void setStarred(boolean isStarred) {
        final int iconId = isStarred ? R.drawable.ic_favorite_p : R.drawable.ic_favorite_n;
        starIcon.setImageResource(iconId);
        final int textResource = isStarred ? R.string.channel_unpin : R.string.channel_pin;
        starText.setText(textResource);
    }

    /**
     * Ignored for the user's own conversation, where the push row is hidden; the listener is
     * detached so this update is not reported as a user flip.
     */
    public void setPushChecked(boolean isChecked) {
        if (!isMe) {
            pushSwitch.setOnCheckedChangeListener(null);
            pushSwitch.setChecked(isChecked);
            pushSwitch.setOnCheckedChangeListener(this);
        }
    }

    /**
     * refreshArchiveEnabled reads adminSwitch.isChecked, so it must run after setChecked.
     */
    public void setAdminChecked(boolean isChecked) {
        adminSwitch.setOnCheckedChangeListener(null);
        adminSwitch.setChecked(isChecked);
        refreshArchiveEnabled();
        adminSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Only true triggers a layout change: it clears hidden and reapplies the direct-conversation
     * visibility, which hides push and leave. Setting false leaves the current visibility as it
     * is.
     */
    public void setMe(boolean isMe) {
        this.isMe = isMe;

        if (isMe) {
            applyVisibility(false, true);
        }
    }

    public void setTranslateAvailable(boolean isAvailable) {
        this.isTranslateAvailable = isAvailable;
        updateTranslateVisibility();
    }

    public void setTranslateOn(boolean isTranslateOn) {
        this.isTranslateOn = isTranslateOn;
        updateTranslateVisibility();
    }

    public void setLanguage(String language) {
        this.language = language;
        updateTranslateVisibility();
    }

    /**
     * applyArchivedState first sets enabled flags from the archived flag alone;
     * updateTranslateVisibility then refreshes the translate switch and language row from the new
     * field. The switch is set last and, having no change listener, this only updates what is
     * shown.
     */
    public void setArchived(boolean isArchived){
        this.isArchived = isArchived;

        applyArchivedState(this.isArchived);

        updateTranslateVisibility();

        archiveSwitch.setChecked(isArchived);
    }

    /**
     * Role affects the admin switch and, through the admin check, the archive controls, so both
     * refreshes run.
     */
    public void setMyMemberRole(ChannelMemberRole myMemberRole) {
        this.myMemberRole = myMemberRole;
        refreshAdminEnabled();
        refreshArchiveEnabled();
    }

    /**
     * The translate row shows only when the header is not hidden, the conversation is not the
     * user's own and translation is available; the divider under the push row follows availability
     * alone. Inside the visible branch isMe is always false, so the switch mirrors isTranslateOn
     * and the controls are enabled exactly when not archived. The language row and its divider
     * show only while translation is on, and keep their previous visibility when the row is gone.
     */
    private void updateTranslateVisibility() {
        translateContainer.setVisibility(!hidden && !isMe && isTranslateAvailable ? VISIBLE : GONE);
        pushBottomLine.setVisibility(isTranslateAvailable ? VISIBLE : GONE);

        if (translateContainer.getVisibility() == VISIBLE) {
            translateSwitch.setOnCheckedChangeListener(null);
            translateSwitch.setChecked(!isMe && isTranslateOn);
            setTranslateControlsEnabled(!isMe && !isArchived);
            translateSwitch.setOnCheckedChangeListener(this);

            languageLayout.setVisibility(!isMe && isTranslateOn ? VISIBLE : GONE);
            translateBottomLine.setVisibility(!isMe && isTranslateOn ? VISIBLE : GONE);

            selectedLanguageText.setText(language);
        }
    }


    /**
     * isChecked is the requested state: true picks the archive message, false the unarchive one.
     * Only the confirm button is wired, and it passes the requested state to the listener without
     * touching the switch.
     */
    private void showArchiveDialog(boolean isChecked) {
        final String message = getContext().getString(isChecked ? R.string.alert_archive_channel : R.string.alert_unarchive_channel);
        final CommonDialog dialog = DialogFactory.createTwoButtonDialog(getContext(), null, message, R.string.dialog_label_ok, R.string.dialog_label_cancel);
        dialog.setConfirmListener(() -> notifyArchive(isChecked));
        dialog.show();
    }

    private void notifyArchive(boolean isChecked){
        listener.onArchiveConfirmed(isChecked);
    }

    /**
     * Enabled only for ADMIN or CREATOR roles and only while not archived; e.g. an admin in an
     * archived channel gets a disabled switch.
     */
    private void refreshAdminEnabled() {
        boolean isAdminMode = ChannelMemberRole.ADMIN.equals(myMemberRole) || ChannelMemberRole.CREATOR.equals(myMemberRole);
        setAdminSwitchEnabled(!isArchived && isAdminMode);
    }


    /**
     * Disabled controls are dimmed by dropping icon alpha to 0.4 and disabling text and switch;
     * the helpers below repeat this pattern.
     */
    private void setAdminSwitchEnabled(boolean enabled) {
        adminIcon.setAlpha(enabled ? 1.0f : 0.4f);
        adminFeatureText.setEnabled(enabled);
        adminSwitch.setEnabled(enabled);
    }

    /**
     * Archive controls are disabled only when the admin switch is on and the role is neither ADMIN
     * nor CREATOR. With the switch off they are enabled for any role; with it on and any other
     * role, or null, they are disabled.
     */
    private void refreshArchiveEnabled() {
        boolean enabled = adminSwitch.isChecked();
        boolean isAdminMode = ChannelMemberRole.ADMIN.equals(myMemberRole) || ChannelMemberRole.CREATOR.equals(myMemberRole);
        setArchiveSwitchEnabled(!enabled || isAdminMode);
    }

    /**
     * archiveButton is the tap target, so disabling it also stops the confirmation dialog from
     * opening.
     */
    private void setArchiveSwitchEnabled(boolean enabled) {
        archiveIcon.setAlpha(enabled ? 1.0f : 0.4f);
        archiveTitleText.setEnabled(enabled);
        archiveSwitch.setEnabled(enabled);
        archiveButton.setEnabled(enabled);
    }

    private void setPushControlsEnabled(boolean enabled) {
        pushText.setEnabled(enabled);
        pushIcon.setAlpha(enabled ? 1.0f : 0.4f);
        pushSwitch.setEnabled(enabled);
    }

    private void setTranslateControlsEnabled(boolean enabled) {
        translateText.setEnabled(enabled);
        selectedLanguageText.setEnabled(enabled);
        languageSettingText.setEnabled(enabled);
        translateIcon.setAlpha(enabled ? 1.0f : 0.4f);
        languageIcon.setAlpha(enabled ? 1.0f : 0.4f);
        translateContainer.setEnabled(enabled);
        translateSwitch.setEnabled(enabled);
        languageLayout.setEnabled(enabled);
    }

    private void setStarEnabled(boolean enabled) {
        starText.setEnabled(enabled);
        starIcon.setAlpha(enabled ? 1.0f : 0.4f);
        starLayout.setEnabled(enabled);
    }

    private void setSubjectEnabled(boolean enabled) {
        subjectText.setEnabled(enabled);
        descriptionText.setEnabled(enabled);
        subjectButton.setEnabled(enabled);
        descriptionButton.setEnabled(enabled);
    }

    private void setLeaveEnabled(boolean enabled) {
        leaveText.setEnabled(enabled);
        leaveLayout.setEnabled(enabled);
    }
}
