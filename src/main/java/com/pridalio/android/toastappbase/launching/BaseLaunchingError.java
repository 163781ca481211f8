package com.pridalio.android.toastappbase.launching;

/**
 * Failure of a launching check. The HTTP errors carry their status code; the message is set on the
 * constant by the check that failed.
 */
public enum BaseLaunchingError {
    BadRequest(400),
    Unauthorized(401),
    NotFound(404),
    InternalServerError(500),
    NetworkError(-1),
    ParsingError(-2),
    UnknownError(-3);

    private final int code;
    private String msg;

    BaseLaunchingError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
