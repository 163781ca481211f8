/*
 * Public fields for a direct channel. The type field is preset to direct, so callers need not set
 * it.
 */
package com.dorvitro.messenger.data.api.request;

import lombok.ToString;

@ToString
public class RequestCreateDirectChannel {
    public String orgId;
    public String directMemberId;
    public int capacity;
    public String type = "direct";
}
