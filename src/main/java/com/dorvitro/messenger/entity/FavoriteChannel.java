/*
 * Links one member to one channel they marked as a favourite, by ids. The resolved Channel object
 * is not part of construction and is attached afterwards.
 */
package com.dorvitro.messenger.entity;

public class FavoriteChannel {
    private String id;

    private String channelId;

    private String memberId;

    /**
     * Null until setChannel is called; toString prints whatever is present at the time.
     */
    private Channel channel;

    /**
     * No equals or hashCode override, so two instances with the same ids are still unequal, which
     * also governs list comparison in FavoriteFolder.
     */
    public String toString() {
        return "FavoriteChannel(id=" + getId() + ", channelId=" + getChannelId() + ", memberId=" + getMemberId() + ", channel=" + getChannel() + ")";
    }

    public String getId() {
        return this.id;
    }

    public String getChannelId() {
        return this.channelId;
    }

    public String getMemberId() {
        return this.memberId;
    }

    public Channel getChannel() {
        return this.channel;
    }

    public FavoriteChannel(String id, String channelId, String memberId) {
        this.id = id;
        this.channelId = channelId;
        this.memberId = memberId;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }
}
