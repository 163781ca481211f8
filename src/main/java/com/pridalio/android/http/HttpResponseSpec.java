package com.pridalio.android.http;

/**
 * Status line and body of an HTTP response. The body of an error status is read too.
 */
public class HttpResponseSpec {
    private final int code;
    private final String message;
    private final String body;

    public HttpResponseSpec(int code, String message, String body) {
        this.code = code;
        this.message = message;
        this.body = body;
    }

    /**
     * True for a 2xx status.
     */
    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getBody() {
        return body;
    }
}
