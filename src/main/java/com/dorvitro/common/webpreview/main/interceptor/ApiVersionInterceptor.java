/*
 * OkHttp interceptor that adds the mail API version header to every outgoing request before
 * passing it down the chain.
 */
package com.dorvitro.common.webpreview.main.interceptor;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ApiVersionInterceptor implements Interceptor {
    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();

        Request.Builder builder = request.newBuilder();
        // addHeader appends, so a version header already on the request is sent alongside this
        // one.
        builder.addHeader("Dorvitro-Mail-Api-Version", "1.1");

        return chain.proceed(builder.build());
    }
}
