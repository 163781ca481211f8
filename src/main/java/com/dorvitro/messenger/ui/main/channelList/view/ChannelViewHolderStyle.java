package com.dorvitro.messenger.ui.main.channelList.view;

/**
 * How a channel row is drawn. A row takes a set of these; an empty set is the plain list row.
 */
public enum ChannelViewHolderStyle {
    /** The row can be picked: the picked row shows a check mark. */
    Selectable,
    /** Channels the member hid are listed too; otherwise their rows take no space. */
    ShowHiddenChannel,
    /** No notification-off icon after the title. */
    HideAlarmIcon,
    /** No unread count or mention mark, and the title is not bold for unread messages. */
    HideUnreadHighlight
}
