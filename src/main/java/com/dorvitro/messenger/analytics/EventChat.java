/*
 * Lists chat-related tracking events as TrackingEvent values, each binding a Category, an Action
 * and an optional label. The getters convert category and action to their display strings through
 * toString. For example, ChatOpenFromChatList reports category "대화", action "대화방 진입" and label "대화
 * 목록". The ChatOpenFrom constants share one action and differ only by label, which records where
 * the chat was opened.
 */
package com.dorvitro.messenger.analytics;

public enum EventChat implements TrackingEvent {
    ChatOpenFromFavorite(Category.Chat, Action.ChatOpen, "즐겨찾기"),
    ChatOpenFromChatList(Category.Chat, Action.ChatOpen, "대화 목록"),
    ChatOpenFromMemberList(Category.Chat, Action.ChatOpen, "멤버 목록"),
    ChatOpenFromNotification(Category.Chat, Action.ChatOpen, "Noti"),
    ChatOpenFromProfile(Category.Chat, Action.ChatOpen, "프로필"),
    ChatOpenFromCreateNewChat(Category.Chat, Action.ChatOpen, "새 대화"),
    ChatOpenFromCreateNewSubjectChat(Category.Chat, Action.ChatOpen, "주제 대화"),
    ChatOpenFromRecentCall(Category.Chat, Action.ChatOpen, "최근통화"),
    ChatOpenFromMessageAlarm(Category.Chat, Action.ChatOpen, "실행 중 알림"),
    ChatOpenFromChannelSearch(Category.Chat, Action.ChatOpen, "대화 검색"),
    ChatOpenFromMemberSearch(Category.Chat, Action.ChatOpen, "멤버 검색"),
    ChatOpenFromMemberSearchByName(Category.Chat, Action.ChatOpen, "멤버 검색(이름)"),
    ChatOpenFromMemberSearchByNickname(Category.Chat, Action.ChatOpen, "멤버 검색(별명)"),
    ChatOpenFromMemberSearchByDepartment(Category.Chat, Action.ChatOpen, "멤버 검색(부서)"),
    ChatOpenFromMemberSearchByEmail(Category.Chat, Action.ChatOpen, "멤버 검색(이메일)"),
    /**
     * These three use the ChatCreate action. ChatCreateForSubjectLabelKey shares the label "주제 대화"
     * with ChatOpenFromCreateNewSubjectChat, so only the action separates them.
     */
    ChatCreateForGroupLabelKey(Category.Chat, Action.ChatCreate, "그룹 대화"),
    ChatCreateForSubjectLabelKey(Category.Chat, Action.ChatCreate, "주제 대화"),
    ChatCreateForDirectLabelKey(Category.Chat, Action.ChatCreate, "1:1 대화"),
    /**
     * From here on the label is null, so getLabel returns null for these constants and callers
     * must accept that.
     */
    ChatInvite(Category.Chat, Action.ChatInvite, null),
    ChatCopy(Category.Chat, Action.ChatCopy, null),
    ChatInviteToCopiedChannel(Category.Chat, Action.ChatInviteToCopiedChannel, null),
    ChatExclude(Category.Chat, Action.ChatExclude, null),
    ChatLeave(Category.Chat, Action.ChatLeave, null),
    ChatLeaveDirectChannel(Category.Chat, Action.ChatLeaveDirectChannel, null),
    ChatEnableTranslation(Category.Chat, Action.ChatEnableTranslation, null),
    ChatDisableTranslation(Category.Chat, Action.ChatDisableTranslation, null),
    ChatChangeLanguage(Category.Chat, Action.ChatChangeLanguage, null),
    ChatEditChannelSubject(Category.Chat, Action.ChatEditChannelSubject, null),
    ChatEditChannelDescription(Category.Chat, Action.ChatEditChannelDescription, null),
    ChatEnableNotification(Category.Chat, Action.ChatEnableNotification, null),
    ChatDisableNotification(Category.Chat, Action.ChatDisableNotification, null),
    ChatHideChannel(Category.Chat, Action.ChatHideChannel, null),
    ChatSearchRoom(Category.Chat, Action.ChatSearchRoom, null),
    ChatCall(Category.Chat, Action.ChatCall, null),
    ChatCallFailed(Category.Chat, Action.ChatCallFailed, null);

    private final Category category;
    private final Action action;
    private final String label;

    EventChat(Category category, Action action, String label) {
        this.category = category;
        this.action = action;
        this.label = label;
    }

    @Override
    public String getCategory() {
        return category.toString();
    }

    @Override
    public String getAction() {
        return action.toString();
    }

    @Override
    public String getLabel() {
        // Returned as stored, with no default substituted for null.
        return label;
    }
}
