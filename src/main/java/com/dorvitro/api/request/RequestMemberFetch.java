/*
 * Request body carrying the list of member ids to fetch.
 */
package com.dorvitro.api.request;

import java.util.List;

public class RequestMemberFetch {
    List<String> idList;

    public RequestMemberFetch(List<String> idList) {
        this.idList = idList;
    }
}
