/*
 * Unchecked exception describing a failed request by its URL, message and numeric error code. The
 * message also goes to RuntimeException, so getMessage and getErrorMessage return the same text.
 */
package com.dorvitro.error;

public class DorvitroException extends RuntimeException {


    private final String requestUrl;
    private final String errorMessage;
    private final int errorCode ;

    public String getRequestUrl() {
        return requestUrl;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public DorvitroException(String requestUrl, String errorMessage, int errorCode) {
        super(errorMessage);
        this.requestUrl = requestUrl;
        this.errorMessage = errorMessage;
        this.errorCode = errorCode;

    }
}
