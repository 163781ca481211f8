/*
 * Wraps a single log id, set by the constructor.
 */
package com.dorvitro.messenger.data.api.request;

public class RequestNotice {
    private String logId;

    public RequestNotice(String logId) {
        this.logId = logId;
    }
}
