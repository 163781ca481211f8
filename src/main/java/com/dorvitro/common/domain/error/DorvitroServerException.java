package com.dorvitro.common.domain.error;

import com.dorvitro.error.DorvitroException;

/**
 * An error answer of a Dorvitro server: the request URL, the server's message and its result code.
 */
public class DorvitroServerException extends DorvitroException {
    private final String errorMessage;

    public DorvitroServerException(String requestUrl, String errorMessage, int errorCode) {
        super(requestUrl, errorMessage, errorCode);
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
