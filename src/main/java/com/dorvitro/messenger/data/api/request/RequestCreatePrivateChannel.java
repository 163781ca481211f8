/*
 * Public fields for a private channel. Unlike the direct request, type has no default and stays
 * null unless set.
 */
package com.dorvitro.messenger.data.api.request;

import java.util.List;

import lombok.ToString;

@ToString
public class RequestCreatePrivateChannel {
    public String orgId;
    public String title;
    public int capacity;
    public List<String> memberIds;
    public String type;
    public String description;
}
