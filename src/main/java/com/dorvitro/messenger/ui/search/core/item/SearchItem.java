/*
 * Holds one row of the combined search results; the constructor used fixes the row type and which
 * of the other fields are set.
 */
package com.dorvitro.messenger.ui.search.core.item;

import com.dorvitro.messenger.data.view.ViewSearchPrivateChannel;
import com.dorvitro.messenger.entity.Member;

public class SearchItem {

    // 1: 그룹 제목, 2: 비공개 채널, 3: 채널이 있는 멤버, 4: 멤버
    private int type;

    private int titleResId;
    private Member member;
    private ViewSearchPrivateChannel privateChannel;
    private String channelId;
    /**
     * Set only by the heading constructor; other rows keep 0.
     */
    private int count;

    public int getType() {
        return type;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public Member getMember() {
        return member;
    }

    public ViewSearchPrivateChannel getPrivateChannel() {
        return privateChannel;
    }

    public String getChannelId() {
        return channelId;
    }

    public int getCount() {
        return count;
    }

    /**
     * Heading row: only the title resource and count are set, member and channel fields stay null.
     */
    public SearchItem(int titleResId, int count) {

        this.titleResId = titleResId;
        this.type = 1;
        this.count = count;
    }

    /**
     * Member row with no channel id; a tap on it asks for a new direct channel.
     */
    public SearchItem(Member member) {

        this.member = member;
        this.type = 4;
    }

    /**
     * Private-channel row; only privateChannel is set.
     */
    public SearchItem(ViewSearchPrivateChannel privateChannel) {

        this.privateChannel = privateChannel;
        this.type = 2;
    }

    /**
     * Member row that also carries the channel id that a tap opens.
     */
    public SearchItem(Member member, String channelId) {

        this.channelId = channelId;
        this.member = member;
        this.type = 3;
    }

    @Override
    public String toString() {
        return "SearchItem(type=" + this.getType() + ", titleResId=" + this.getTitleResId() + ", member=" + this.getMember() + ", privateChannel=" + this.getPrivateChannel() + ", channelId=" + this.getChannelId() + ", count=" + this.getCount() + ")";
    }
}
