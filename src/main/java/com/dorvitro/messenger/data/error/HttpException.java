package com.dorvitro.messenger.data.error;

/**
 * An HTTP status other than 200 from the messenger API, thrown by MessengerInterceptor. 401 is
 * reported as a DMException instead, and 302 as MovedTempException.
 */
public class HttpException extends RuntimeException {

    private final int code;

    public HttpException(int code, String message) {
        super("HTTP " + code + " " + message);
        this.code = code;
    }

    /**
     * The HTTP status code.
     */
    public int code() {
        return code;
    }
}
