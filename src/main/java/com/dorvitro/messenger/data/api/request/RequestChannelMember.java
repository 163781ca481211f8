/*
 * Pairs a channel id with a list of member ids. The constructor copies the given list, so later
 * changes by the caller do not reach this object.
 */
package com.dorvitro.messenger.data.api.request;

import java.util.ArrayList;
import java.util.List;

import lombok.ToString;

@ToString
public class RequestChannelMember {
    private String channelId;
    private List<String> memberIds;

    public RequestChannelMember(String channelId, List<String> memberIds) {
        this.channelId = channelId;
        // A null list leaves memberIds null rather than empty.
        if (memberIds != null) {
            this.memberIds = new ArrayList<>(memberIds);
        }
    }
}
