/*
 * Public fields for a search term plus a page number and page size.
 */
package com.dorvitro.messenger.data.api.request;

import lombok.ToString;

@ToString
public class RequestSearchMember {
    public String all;
    public int page;
    public int size;
}
