/*
 * Lombok Data adds getters, setters, equals, hashCode and toString for these fields.
 */
package com.dorvitro.messenger.data.api.request;

import lombok.Data;

@Data
public class RequestFollowing {
    String channelId;
    String memberId;
    int type;
}
