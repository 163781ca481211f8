/*
 * Immutable outcome of a push operation, where success means exactly code 0. isSuccess and
 * isFailure derive from the code alone, so a non-zero code is a failure whatever its message says.
 * success() builds code 0 with message "Success".
 */
package com.pridalio.android.push;

/**
 * Outcome of a push call: code 0 is success, any other code a failure with a message and,
 * possibly, its cause.
 */
public class PushResult {
    private static final int SUCCESS = 0;

    private final int code;
    private final String message;
    private final Throwable cause;

    public PushResult(int code, String message) {
        this(code, message, null);
    }

    public PushResult(int code, String message, Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    public static PushResult success() {
        return new PushResult(SUCCESS, "Success");
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getCause() {
        return cause;
    }

    @Override
    public String toString() {
        // The cause appears only when present, e.g. code -1, message "x" and no cause give
        // "PushResult{code=-1, message=x}".
        return "PushResult{code=" + code + ", message=" + message
                + (cause != null ? ", cause=" + cause : "") + "}";
    }
}
