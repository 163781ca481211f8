/*
 * Gson model linking a channelId to a memberId through public fields. toString prints both values.
 */
package com.dorvitro.messenger.data;

import com.google.gson.annotations.SerializedName;

public class ChannelMember {
    @SerializedName("channelId")
    public String channelId;

    @SerializedName("memberId")
    public String memberId;

    @Override
    public String toString() {
        return "ChannelMember(channelId=" + this.channelId + ", memberId=" + this.memberId + ")";
    }
}
