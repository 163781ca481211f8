/*
 * Lists the actions the search screens emit through the adapter's event stream, each able to carry
 * a member, channel or message id set by chained setters.
 */
package com.dorvitro.messenger.ui.search.core;

public enum SearchEvent {

    ACTION_LOAD_MORE,

    ACTION_MEMBER_INFO,
    ACTION_CREATE_DIRECT_CHANNEL,

    ACTION_PRIVATE_CHANNEL,
    ACTION_DIRECT_MEMBER,

    ACTION_CHANNEL_MESSAGE;

    /**
     * Each constant is one shared instance, so an id set here stays on the constant across
     * emissions until a setter overwrites it.
     */
    private String memberId;
    private String channelId;
    private String messageId;

    public String getMemberId() {
        return memberId;
    }

    public SearchEvent setMemberId(String memberId) {
        this.memberId = memberId;
        return this;
    }

    public String getChannelId() {
        return channelId;
    }

    public SearchEvent setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public String getMessageId() {
        return messageId;
    }

    public SearchEvent setMessageId(String messageId) {
        this.messageId = messageId;
        return this;
    }
}
