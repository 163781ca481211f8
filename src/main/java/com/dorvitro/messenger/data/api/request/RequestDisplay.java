/*
 * Pairs a channel id with a displayed flag, both public fields.
 */
package com.dorvitro.messenger.data.api.request;

import lombok.ToString;

@ToString
public class RequestDisplay {
    public String channelId;
    public boolean displayed;
}
