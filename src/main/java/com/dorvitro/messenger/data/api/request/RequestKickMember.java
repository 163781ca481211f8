/*
 * Wraps a set of member ids, stored by reference, under the JSON key memberIds.
 */
package com.dorvitro.messenger.data.api.request;

import com.google.gson.annotations.SerializedName;

import java.util.Set;

public class RequestKickMember {
    @SerializedName(value = "memberIds")
    private Set<String> memberIds;

    public RequestKickMember(Set<String> memberIds) {
        this.memberIds = memberIds;
    }
}
