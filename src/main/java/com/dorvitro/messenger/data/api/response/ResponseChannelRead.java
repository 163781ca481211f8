/*
 * Read state with public fields for one member in one channel: the last read sequence number plus
 * unread and mention counts.
 */
package com.dorvitro.messenger.data.api.response;

import com.google.gson.annotations.SerializedName;

public class ResponseChannelRead {
    @SerializedName("channelId")
    public String channelId;

    @SerializedName("memberId")
    public String memberId;

    @SerializedName("readSeq")
    public long readSeq;

    @SerializedName("unreadCount")
    public int unreadCount;

    @SerializedName("mentionCount")
    public int mentionCount;
}
