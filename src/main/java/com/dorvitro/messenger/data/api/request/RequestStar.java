/*
 * Pairs a channel id with a starred flag.
 */
package com.dorvitro.messenger.data.api.request;

import lombok.ToString;

@ToString
public class RequestStar {
    public String channelId;
    public boolean starred;
}
