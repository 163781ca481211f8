/*
 * Public fields naming a title, a channel id and a member id.
 */
package com.dorvitro.messenger.data.api.request;

import lombok.ToString;

@ToString
public class RequestCreateFavoritesChannel {
    public String title;
    public String channelId;
    public String memberId;
}
