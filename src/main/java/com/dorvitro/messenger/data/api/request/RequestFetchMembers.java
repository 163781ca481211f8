/*
 * Keeps the given id collection by reference, without copying, and exposes it through a Lombok
 * getter.
 */
package com.dorvitro.messenger.data.api.request;

import java.util.Collection;

import lombok.Getter;
import lombok.ToString;

@ToString
public class RequestFetchMembers {
    @Getter
    private Collection<String> idList;

    public RequestFetchMembers(Collection<String> idList) {
        this.idList = idList;
    }
}
