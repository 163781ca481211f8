/*
 * Public fields for a channel id, dir and query text.
 */
package com.dorvitro.messenger.data.api.request;

import lombok.ToString;

@ToString
public class RequestTranslate {
    public String channelId;
    public String dir;
    public String query;
}
