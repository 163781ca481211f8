/*
 * Wraps a collection of member ids in a public field, kept by reference rather than copied.
 */
package com.dorvitro.messenger.data.api.request;

import java.util.Collection;

import lombok.ToString;

@ToString
public class RequestSubscribeMembers {
    public Collection<String> memberIds;

    public RequestSubscribeMembers(Collection<String> memberIds) {
        this.memberIds = memberIds;
    }
}
