package com.dorvitro.error;

/**
 * An HTTP status other than 200 from the platform API, thrown by DorvitroApiInterceptor. The code
 * is -1 when there was no response at all. Unchecked, so it is not taken for a NetworkException.
 */
public class HttpException extends RuntimeException {

    private final int code;

    public HttpException(int code, String message) {
        super("HTTP " + code + " " + message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
