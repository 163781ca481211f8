/*
 * Wraps one file name, set by the constructor.
 */
package com.dorvitro.messenger.data.api.request;

public class RequestUploadable {
    private String fileName;
    public RequestUploadable(String fileName) {
        this.fileName = fileName;
    }
}
