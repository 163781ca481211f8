/*
 * Gson holder for a channel id and its member ids, typed here as a Collection rather than a List.
 */
package com.dorvitro.messenger.data.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.Collection;

import lombok.ToString;

@ToString
public class ResponseKickMember {
    @SerializedName("channelId")
    public String channelId;

    @SerializedName("memberIds")
    public Collection<String> memberIds;
}
