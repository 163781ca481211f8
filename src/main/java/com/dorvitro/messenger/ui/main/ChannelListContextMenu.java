/*
 * Builds the long-press menu for a channel list item. Each constant pairs a menu action with the
 * string resource shown as its label. createMenuList picks which actions apply from the channel's
 * type, alarm, unread and displayed state, plus whether a global search is running and whether the
 * item sits in the favorites list. The private predicates decide each entry, and entries are
 * appended in a fixed order, so the returned list's order is the display order.
 */
package com.dorvitro.messenger.ui.main;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.entity.Channel;
import com.dorvitro.messenger.entity.ChannelType;
import com.dorvitro.messenger.ui.choice.DisplayNameProvider;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public enum ChannelListContextMenu implements DisplayNameProvider {
    AddToFavorite(R.string.channel_pin),
    RemoveFromFavorite(R.string.channel_unpin),
    EditTitle(R.string.channel_edit_title),
    ViewProfile(R.string.view_profile),
    TurnOnNoti(R.string.channel_turn_on_noti),
    TurnOffNoti(R.string.channel_turn_off_noti),
    ClearUnreadCount(R.string.channel_clear_unread_count),
    HideChannel(R.string.channel_hide),
    ShowChannel(R.string.channel_show),
    LeaveChannel(R.string.channel_leave);

    /**
     * Resource id handed out through DisplayNameProvider so the choice UI can render the label; it
     * is set once by the constructor.
     */
    private int displayNameResId;

    @Override
    public int getDisplayNameResId() {
        return displayNameResId;
    }

    ChannelListContextMenu(int displayNameResId) {
        this.displayNameResId = displayNameResId;
    }

    /**
     * 채널리스트 아이템에 대해, 생성되어야하는 메뉴 목록을 생성한다. 글로벌 서치 시, 표시될수있는 메뉴가 달라진다. hide/show channel 이여기에 해당
     */
    public static List<ChannelListContextMenu> createMenuList(Channel channel, boolean isSearching, boolean isFavoriteItem) {
        List<ChannelListContextMenu> contextMenus = new ArrayList<>();

        // The favorite entry is always first, and exactly one of the pair is added, chosen by
        // where the item is shown rather than by the channel's own state.
        contextMenus.add(isFavoriteItem ? RemoveFromFavorite : AddToFavorite);

        if (channel.canEditSubject()) contextMenus.add(EditTitle);

        if (canViewProfile(channel)) contextMenus.add(ViewProfile);

        // Only one of the two notification entries appears: a channel whose alarm is off gets
        // TurnOnNoti, any other gets TurnOffNoti.
        if (canOnOffAlarm(channel)) contextMenus.add(channel.isAlarmOff() ? TurnOnNoti : TurnOffNoti);

        // A channel with 3 unread in the normal list gets this entry, but the same channel in
        // search results does not.
        if (!isSearching && hasUnreadCount(channel)) contextMenus.add(ClearUnreadCount);

        // At most one of Show and Hide is added. In search, canShow needs isDisplayed false and
        // canHide needs it true, and outside search canShow is always false.
        if (canShow(isSearching, channel)) contextMenus.add(ShowChannel);

        if (canHide(isSearching, channel)) contextMenus.add(HideChannel);

        if (canLeave(channel)) contextMenus.add(LeaveChannel);

        return contextMenus;
    }

    private static boolean canViewProfile(Channel channel) {
        // Profile viewing is limited to direct and self channels.
        return EnumSet.of(ChannelType.DIRECT, ChannelType.ME).contains(channel.getType());
    }

    private static boolean canOnOffAlarm(Channel channel) {
        return !ChannelType.ME.equals(channel.getType());
    }

    private static boolean hasUnreadCount(Channel channel) {
        return channel.getUnreadCount() > 0;
    }

    /**
     * Hiding requires zero unread messages. In search the channel must also be displayed, so an
     * already hidden channel found by search gets ShowChannel instead.
     */
    private static boolean canHide(boolean isSearching, Channel channel) {
        if (isSearching) {
            return channel.getUnreadCount() == 0 && channel.isDisplayed();
        } else {
            return channel.getUnreadCount() == 0;
        }
    }

    private static boolean canShow(boolean isSearching, Channel channel) {
        return isSearching && !channel.isDisplayed();
    }

    private static boolean canLeave(Channel channel) {
        // Every channel type except the self channel can be left.
        return !EnumSet.of(ChannelType.ME).contains(channel.getType());
    }
}
