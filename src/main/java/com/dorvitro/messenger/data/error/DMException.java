/*
 * Unchecked exception carrying an error code, server message and optional request url; getMessage
 * combines all three, e.g. "errorCode : -3, errorMessage : denied, url : null" from the
 * two-argument constructor.
 */
package com.dorvitro.messenger.data.error;

import lombok.Getter;
import lombok.ToString;

@ToString
public class DMException extends RuntimeException {
    @Getter
    private final int errorCode;

    @Getter
    private final String errorMessage;

    @Getter
    private final String url;

    public DMException(int errorCode, String errorMessage) {
        this(errorCode, errorMessage, null);
    }

    public DMException(int errorCode, String errorMessage, String url) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.url = url;
    }

    @Override
    public String getMessage() {
        return "errorCode : " + errorCode + ", errorMessage : " + errorMessage + ", url : " + url;
    }

}
