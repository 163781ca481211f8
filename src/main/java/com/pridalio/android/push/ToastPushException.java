package com.pridalio.android.push;

import com.pridalio.android.push.api.ApiResponse;

/**
 * Failure of a push API call. Negative codes are set by the client (-1 I/O, -2 request body,
 * -3 response body, -4 HTTP status, -5 query body); others are the server's result codes.
 */
public class ToastPushException extends Exception {
    private final int code;

    public ToastPushException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ToastPushException(int code, Throwable cause) {
        super(cause != null ? cause.getMessage() : null, cause);
        this.code = code;
    }

    public ToastPushException(ApiResponse response) {
        super(response.getResultMessage(), response.getCause());
        this.code = response.getResultCode();
    }

    public int getCode() {
        return code;
    }
}
