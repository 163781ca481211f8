/*
 * HttpException built from an OkHttp response, keeping its status and the Location header, which
 * is null when absent.
 */
package com.dorvitro.messenger.data.error;

import okhttp3.Response;

public class MovedTempException extends HttpException {
    public final String location;

    public MovedTempException (Response response) {
        super(response.code(), response.message());
        location = response.headers().get("Location");
    }

}
