package com.dorvitro.common.domain.error;

import com.dorvitro.error.DorvitroException;

/**
 * A failure the server reported in the payload header (its result code and message), or a request
 * refused before it was sent. Unchecked.
 */
public class DorvitroServerException extends DorvitroException {

    public DorvitroServerException(String requestUrl, String errorMessage, int errorCode) {
        super(requestUrl, errorMessage, errorCode);
    }
}
