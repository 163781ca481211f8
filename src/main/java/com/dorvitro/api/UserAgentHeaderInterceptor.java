/*
 * OkHttp interceptor that adds the configured User-Agent to every request when one is set.
 */
package com.dorvitro.api;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UserAgentHeaderInterceptor implements Interceptor {

    private final String userAgent;

    public UserAgentHeaderInterceptor(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request originalRequest = chain.request();

        Request.Builder requestBuilder = originalRequest.newBuilder();

        // A null or empty agent forwards the rebuilt request without this header. addHeader
        // appends, so an existing User-Agent header is kept alongside.
        if (userAgent != null && !userAgent.isEmpty()) {
            requestBuilder.addHeader("User-Agent", userAgent);
        }

        Request request = requestBuilder.build();
        return chain.proceed(request);
    }
}
