/*
 * Wraps one role string, which Gson writes under the JSON key role rather than the field name
 * memberRole.
 */
package com.dorvitro.messenger.data.api.request;

import com.google.gson.annotations.SerializedName;

public class RequestChannelMemberRole {
    @SerializedName(value = "role")
    private String memberRole;

    public RequestChannelMemberRole(String channelRole) {
        this.memberRole = channelRole;
    }
}
