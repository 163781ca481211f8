/*
 * Gson holder that pairs a channel id with a list of member id strings.
 */
package com.dorvitro.messenger.data.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.ToString;

@ToString
public class ResponseInviteMember {
    @SerializedName("channelId")
    public String channelId;

    @SerializedName("memberIds")
    public List<String> memberIds;
}
