package com.pridalio.android.toastappbase.httpclient;

/**
 * A response whose status was not the expected one.
 */
public class HttpException extends Exception {
    private final int code;

    public HttpException(HttpResponse response) {
        super("HTTP " + response.getStatusCode() + " " + response.getStatusMessage());
        this.code = response.getStatusCode();
    }

    public int code() {
        return code;
    }
}
