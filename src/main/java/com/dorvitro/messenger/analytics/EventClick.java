/*
 * Defines the click analytics events, with one enum constant for each tracked tap, and exposes
 * each one through the three TrackingEvent getters. Every constant is built from Category.Click,
 * the ActionClick constant with the same name, and a null label. As a result, the category string
 * is the same for all of them and only the action string tells them apart. The getters convert the
 * stored enum values to strings on each call instead of caching them, and nothing in the enum
 * changes after the constants are created.
 */
package com.dorvitro.messenger.analytics;

public enum EventClick implements TrackingEvent {
    /**
     * Bottom tab selection events. Like every constant in this enum, they pass null as the third
     * argument, so getLabel returns null for them.
     */
    ClickTabFavorite(Category.Click, ActionClick.ClickTabFavorite, null),
    ClickTabChatList(Category.Click, ActionClick.ClickTabChatList, null),
    ClickTabSetting(Category.Click, ActionClick.ClickTabSetting, null),

    /**
     * Entry points for new chats: the icon itself, then the choice between a plain chat and a
     * subject chat.
     */
    ClickNewChatIcon(Category.Click, ActionClick.ClickNewChatIcon, null),
    ClickNewChat(Category.Click, ActionClick.ClickNewChat, null),
    ClickNewSubjectChat(Category.Click, ActionClick.ClickNewSubjectChat, null),

    /**
     * Confirm and cancel steps of the new-chat flows. The subject chat flow has a subject stage
     * and a member stage, and each stage has its own pair of constants, with postpone in place of
     * cancel for the member stage.
     */
    ClickNewChatConfirm(Category.Click, ActionClick.ClickNewChatConfirm, null),
    ClickNewChatCancel(Category.Click, ActionClick.ClickNewChatCancel, null),
    ClickNewSubjectChatSubjectConfirm(Category.Click, ActionClick.ClickNewSubjectChatSubjectConfirm, null),
    ClickNewSubjectChatSubjectCancel(Category.Click, ActionClick.ClickNewSubjectChatSubjectCancel, null),
    ClickNewSubjectChatMemberPostpone(Category.Click, ActionClick.ClickNewSubjectChatMemberPostpone, null),
    ClickNewSubjectChatMemberConfirm(Category.Click, ActionClick.ClickNewSubjectChatMemberConfirm, null),

    /**
     * Mention list and channel swipe actions. Turning notifications on and off by swipe uses two
     * separate constants, because the label is null throughout and cannot carry the on or off
     * state.
     */
    ClickAllMentions(Category.Click, ActionClick.ClickAllMentions, null),
    ClickChannelSwipeRead(Category.Click, ActionClick.ClickChannelSwipeRead, null),
    ClickChannelSwipeHide(Category.Click, ActionClick.ClickChannelSwipeHide, null),
    ClickChannelSwipeNotificationOn(Category.Click, ActionClick.ClickChannelSwipeNotificationOn, null),
    ClickChannelSwipeNotificationOff(Category.Click, ActionClick.ClickChannelSwipeNotificationOff, null),

    // 메신저 검색
    ClickSearchCancel(Category.Click, ActionClick.ClickSearchCancel, null),
    /**
     * Selections made from the search results; cancelling the search has its own constant just
     * above.
     */
    ClickSearchChannelSelect(Category.Click, ActionClick.ClickSearchChannelSelect, null),
    ClickSearchMemberSelect(Category.Click, ActionClick.ClickSearchMemberSelect, null),
    ClickSearchProfile(Category.Click, ActionClick.ClickSearchProfile, null),

    // 메신저 검색 페이지
    ClickMessageSearchSelect(Category.Click, ActionClick.ClickMessageSearchSelect, null),

    /**
     * The channel filter on the message search page follows a four-step pattern: open the filter,
     * choose all, choose one, or cancel. The member filter below repeats the same pattern.
     */
    ClickMessageSearchChannelFilter(Category.Click, ActionClick.ClickMessageSearchChannelFilter, null),
    ClickMessageSearchChannelFilterAllChannel(Category.Click, ActionClick.ClickMessageSearchChannelFilterAllChannel, null),
    ClickMessageSearchChannelFilterChannelSelect(Category.Click, ActionClick.ClickMessageSearchChannelFilterChannelSelect, null),
    ClickMessageSearchChannelFilterCancel(Category.Click, ActionClick.ClickMessageSearchChannelFilterCancel, null),

    ClickMessageSearchMemberFilter(Category.Click, ActionClick.ClickMessageSearchMemberFilter, null),
    ClickMessageSearchMemberFilterAllMember(Category.Click, ActionClick.ClickMessageSearchMemberFilterAllMember, null),
    ClickMessageSearchMemberFilterMemberSelect(Category.Click, ActionClick.ClickMessageSearchMemberFilterMemberSelect, null),
    ClickMessageSearchMemberFilterCancel(Category.Click, ActionClick.ClickMessageSearchMemberFilterCancel, null),


    /**
     * Composer panels. Sticker has open and close constants. Mention and command also have
     * constants for the trigger character and for the final selection, so a panel opened by typing
     * can be told apart from one opened by button.
     */
    ClickStickerOpen(Category.Click, ActionClick.ClickStickerOpen, null),
    ClickStickerClose(Category.Click, ActionClick.ClickStickerClose, null),

    ClickMentionOpen(Category.Click, ActionClick.ClickMentionOpen, null),
    ClickMentionClose(Category.Click, ActionClick.ClickMentionClose, null),
    ClickMentionAt(Category.Click, ActionClick.ClickMentionAt, null),
    ClickMentionSelect(Category.Click, ActionClick.ClickMentionSelect, null),

    ClickCommandOpen(Category.Click, ActionClick.ClickCommandOpen, null),
    ClickCommandClose(Category.Click, ActionClick.ClickCommandClose, null),
    ClickCommandSlash(Category.Click, ActionClick.ClickCommandSlash, null),
    ClickCommandSelect(Category.Click, ActionClick.ClickCommandSelect, null),

    /**
     * Photo picker open and close, followed by the camera, file and document scan buttons as
     * separate constants.
     */
    ClickPhotoOpen(Category.Click, ActionClick.ClickPhotoOpen, null),
    ClickPhotoClose(Category.Click, ActionClick.ClickPhotoClose, null),

    ClickCameraButton(Category.Click, ActionClick.ClickCameraButton, null),
    ClickFileButton(Category.Click, ActionClick.ClickFileButton, null),
    ClickDocumentScanButton(Category.Click, ActionClick.ClickDocumentScanButton, null),

    /**
     * Taps on items shown inside the chat, such as the VoIP bubble and inline images, plus sending
     * an image.
     */
    ClickChatVoipBubble(Category.Click, ActionClick.ClickChatVoipBubble, null),
    ClickInplaceImage(Category.Click, ActionClick.ClickInplaceImage, null),
    ClickSendImage(Category.Click, ActionClick.ClickSendImage, null),

    /**
     * Selecting the input view and its reset button are separate constants.
     */
    ClickSelectInputView(Category.Click, ActionClick.ClickSelectInputView, null),
    ClickSelectInputViewResetButton(Category.Click, ActionClick.ClickSelectInputViewResetButton, null),

    ClickProfile(Category.Click, ActionClick.ClickProfile, null),

    /**
     * Chat screen controls: alarm toggle, description open and close, scroll-down and free call
     * buttons.
     */
    ClickChatAlarm(Category.Click, ActionClick.ClickChatAlarm, null),
    ClickChatDescriptionOpen(Category.Click, ActionClick.ClickChatDescriptionOpen, null),
    ClickChatDescriptionClose(Category.Click, ActionClick.ClickChatDescriptionClose, null),
    ClickChatScrollDownButton(Category.Click, ActionClick.ClickChatScrollDownButton, null),
    ClickChatFreeCallButton(Category.Click, ActionClick.ClickChatFreeCallButton, null),

    /**
     * Taps on message content, split by target: text link, attachment link, image thumbnail and
     * file download.
     */
    ClickChatTextLink(Category.Click, ActionClick.ClickChatTextLink, null),
    ClickChatAttachmentLink(Category.Click, ActionClick.ClickChatAttachmentLink, null),
    ClickChatImageThumbnail(Category.Click, ActionClick.ClickChatImageThumbnail, null),
    ClickChatFileDownload(Category.Click, ActionClick.ClickChatFileDownload, null),

    /**
     * Upload cancel and the two ways of resolving a failed message, retry or delete.
     */
    ClickChatCancelUpload(Category.Click, ActionClick.ClickChatCancelUpload, null),
    ClickChatRetryFailedMessage(Category.Click, ActionClick.ClickChatRetryFailedMessage, null),
    ClickChatDeleteFailedMessage(Category.Click, ActionClick.ClickChatDeleteFailedMessage, null),

    /**
     * Opening a message's menu has its own constant, separate from the constant for each menu
     * item, so opening the menu and choosing an item are counted apart.
     */
    ClickChatMessageMenu(Category.Click, ActionClick.ClickChatMessageMenu, null),
    ClickChatMessageMenuMention(Category.Click, ActionClick.ClickChatMessageMenuMention, null),
    ClickChatMessageMenuCopy(Category.Click, ActionClick.ClickChatMessageMenuCopy, null),
    ClickChatMessageMenuEdit(Category.Click, ActionClick.ClickChatMessageMenuEdit, null),
    ClickChatMessageMenuDelete(Category.Click, ActionClick.ClickChatMessageMenuDelete, null),
    ClickChatMessageMenuSave(Category.Click, ActionClick.ClickChatMessageMenuSave, null),

    /**
     * Chat menu items. Closing is split into close button and external close, so both ways of
     * dismissing the menu are recorded.
     */
    ClickChatMenu(Category.Click, ActionClick.ClickChatMenu, null),
    ClickChatMenuSearch(Category.Click, ActionClick.ClickChatMenuSearch, null),
    ClickChatMenuMention(Category.Click, ActionClick.ClickChatMenuMention, null),
    ClickChatMenuFile(Category.Click, ActionClick.ClickChatMenuFile, null),
    ClickChatMenuLink(Category.Click, ActionClick.ClickChatMenuLink, null),
    ClickChatMenuSetting(Category.Click, ActionClick.ClickChatMenuSetting, null),
    ClickChatMenuCloseButton(Category.Click, ActionClick.ClickChatMenuCloseButton, null),
    ClickChatMenuCloseExternal(Category.Click, ActionClick.ClickChatMenuCloseExternal, null),

    /**
     * Mention aggregation screen. Its channel filter uses the same four-step pattern as the search
     * filters, and its mention filter offers channel, me and other choices plus cancel.
     */
    ClickMentionAggregationSelect(Category.Click, ActionClick.ClickMentionAggregationSelect, null),
    ClickMentionAggregationCancel(Category.Click, ActionClick.ClickMentionAggregationCancel, null),

    ClickMentionAggregationChannelFilter(Category.Click, ActionClick.ClickMentionAggregationChannelFilter, null),
    ClickMentionAggregationChannelFilterAllChannels(Category.Click, ActionClick.ClickMentionAggregationChannelFilterAllChannels, null),
    ClickMentionAggregationChannelFilterChannelSelect(Category.Click, ActionClick.ClickMentionAggregationChannelFilterChannelSelect, null),
    ClickMentionAggregationChannelFilterCancel(Category.Click, ActionClick.ClickMentionAggregationChannelFilterCancel, null),

    ClickMentionAggregationMentionFilter(Category.Click, ActionClick.ClickMentionAggregationMentionFilter, null),
    ClickMentionAggregationMentionFilterSelectChannel(Category.Click, ActionClick.ClickMentionAggregationMentionFilterSelectChannel, null),
    ClickMentionAggregationMentionFilterSelectMe(Category.Click, ActionClick.ClickMentionAggregationMentionFilterSelectMe, null),
    ClickMentionAggregationMentionFilterSelectOther(Category.Click, ActionClick.ClickMentionAggregationMentionFilterSelectOther, null),
    ClickMentionAggregationMentionFilterCancel(Category.Click, ActionClick.ClickMentionAggregationMentionFilterCancel, null),

    /**
     * File aggregation type tabs: image, video, document and all, plus cancel. The channel filter
     * below repeats the four-step pattern.
     */
    ClickFileAggregationSelectImage(Category.Click, ActionClick.ClickFileAggregationSelectImage, null),
    ClickFileAggregationSelectVideo(Category.Click, ActionClick.ClickFileAggregationSelectVideo, null),
    ClickFileAggregationSelectDocument(Category.Click, ActionClick.ClickFileAggregationSelectDocument, null),
    ClickFileAggregationSelectAll(Category.Click, ActionClick.ClickFileAggregationSelectAll, null),
    ClickFileAggregationCancel(Category.Click, ActionClick.ClickFileAggregationCancel, null),

    ClickFileAggregationChannelFilter(Category.Click, ActionClick.ClickFileAggregationChannelFilter, null),
    ClickFileAggregationChannelFilterAllChannels(Category.Click, ActionClick.ClickFileAggregationChannelFilterAllChannels, null),
    ClickFileAggregationChannelFilterChannelSelect(Category.Click, ActionClick.ClickFileAggregationChannelFilterChannelSelect, null),
    ClickFileAggregationChannelFilterCancel(Category.Click, ActionClick.ClickFileAggregationChannelFilterCancel, null),

    /**
     * Link aggregation selection, tapping a link, and cancel, followed by the same four-step
     * channel filter pattern.
     */
    ClickLinkAggregationSelect(Category.Click, ActionClick.ClickLinkAggregationSelect, null),
    ClickLinkAggregationLink(Category.Click, ActionClick.ClickLinkAggregationLink, null),
    ClickLinkAggregationCancel(Category.Click, ActionClick.ClickLinkAggregationCancel, null),

    ClickLinkAggregationChannelFilter(Category.Click, ActionClick.ClickLinkAggregationChannelFilter, null),
    ClickLinkAggregationChannelFilterAllChannels(Category.Click, ActionClick.ClickLinkAggregationChannelFilterAllChannels, null),
    ClickLinkAggregationChannelFilterChannelSelect(Category.Click, ActionClick.ClickLinkAggregationChannelFilterChannelSelect, null),
    ClickLinkAggregationChannelFilterCancel(Category.Click, ActionClick.ClickLinkAggregationChannelFilterCancel, null),

    /**
     * Action buttons on a profile, one constant each.
     */
    ClickProfileFavorite(Category.Click, ActionClick.ClickProfileFavorite, null),
    ClickProfilePhone(Category.Click, ActionClick.ClickProfilePhone, null),
    ClickProfileCellPhone(Category.Click, ActionClick.ClickProfileCellPhone, null),
    ClickProfileEmail(Category.Click, ActionClick.ClickProfileEmail, null),
    ClickProfileChat(Category.Click, ActionClick.ClickProfileChat, null),
    ClickProfileVoip(Category.Click, ActionClick.ClickProfileVoip, null),
    ClickProfileTask(Category.Click, ActionClick.ClickProfileTask, null),
    ClickProfileSchedule(Category.Click, ActionClick.ClickProfileSchedule, null),

    /**
     * VoIP call controls, mostly as on/off or front/back pairs, followed by the incoming-call
     * responses and the redial, chat head and phone call actions.
     */
    ClickVoipMinimize(Category.Click, ActionClick.ClickVoipMinimize, null),
    ClickVoipMaximize(Category.Click, ActionClick.ClickVoipMaximize, null),
    ClickVoipCameraOn(Category.Click, ActionClick.ClickVoipCameraOn, null),
    ClickVoipCameraOff(Category.Click, ActionClick.ClickVoipCameraOff, null),
    ClickVoipSoundOn(Category.Click, ActionClick.ClickVoipSoundOn, null),
    ClickVoipSoundOff(Category.Click, ActionClick.ClickVoipSoundOff, null),
    ClickVoipSpearkerOn(Category.Click, ActionClick.ClickVoipSpearkerOn, null),
    ClickVoipSpearkerOff(Category.Click, ActionClick.ClickVoipSpearkerOff, null),
    ClickVoipCallEnd(Category.Click, ActionClick.ClickVoipCallEnd, null),
    ClickVoipCameraRotateFront(Category.Click, ActionClick.ClickVoipCameraRotateFront, null),
    ClickVoipCameraRotateBack(Category.Click, ActionClick.ClickVoipCameraRotateBack, null),
    ClickVoipRedial(Category.Click, ActionClick.ClickVoipRedial, null),
    ClickVoipIgnore(Category.Click, ActionClick.ClickVoipIgnore, null),
    ClickVoipDecline(Category.Click, ActionClick.ClickVoipDecline, null),
    ClickVoipAccept(Category.Click, ActionClick.ClickVoipAccept, null),
    ClickVoipChatHead(Category.Click, ActionClick.ClickVoipChatHead, null),
    ClickVoipMakePhoneCall(Category.Click, ActionClick.ClickVoipMakePhoneCall, null),

    /**
     * Interactions with the message alarm: tap, close button and slide, each recorded separately.
     */
    ClickMessageAlarmTap(Category.Click, ActionClick.ClickMessageAlarmTap, null),
    ClickMessageAlarmCloseButton(Category.Click, ActionClick.ClickMessageAlarmCloseButton, null),
    ClickMessageAlarmSlide(Category.Click, ActionClick.ClickMessageAlarmSlide, null),
    /**
     * This lone semicolon ends the constant list. Java accepts the trailing comma before it, so
     * new constants can be added above this line without editing the previous entry.
     */
    ;


    /**
     * Set for every constant and read in getCategory. A null value would not fail here; it would
     * fail only when the category string is requested.
     */
    private final Category category;
    /**
     * Typed as ActionClick, unlike the Action type that the other event enums use, so only click
     * actions can be paired with these constants.
     */
    private final ActionClick action;
    /**
     * Always null in this enum, because every constant passes null.
     */
    private final String label;

    /**
     * Enum constructors are implicitly private, so these three values are fixed by the constant
     * list above. No argument is checked for null.
     */
    EventClick(Category category, ActionClick action, String label) {
        this.category = category;
        this.action = action;
        this.label = label;
    }

    /**
     * Returns the stored Category's toString on each call. For every constant here, that is
     * Category.Click's string.
     */
    @Override
    public String getCategory() {
        return category.toString();
    }

    /**
     * Returns the ActionClick value's toString; this is the only getter whose result differs
     * between constants.
     */
    @Override
    public String getAction() {
        return action.toString();
    }

    /**
     * Returns the raw label without substituting a default, so every EventClick constant yields
     * null and callers must accept a missing label.
     */
    @Override
    public String getLabel() {
        return label;
    }
}
