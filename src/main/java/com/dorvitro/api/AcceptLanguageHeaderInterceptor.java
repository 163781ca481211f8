/*
 * OkHttp interceptor that copies each outgoing request and adds an Accept-Language header carrying
 * the value fixed at construction.
 */
package com.dorvitro.api;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AcceptLanguageHeaderInterceptor implements Interceptor {
    private final String acceptLang;

    public AcceptLanguageHeaderInterceptor(String acceptLang) {
        this.acceptLang = acceptLang;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Request.Builder builder = originalRequest.newBuilder();
        // addHeader appends rather than replaces, so a request that already has Accept-Language
        // goes out with both values.
        builder.addHeader("Accept-Language", acceptLang);
        return chain.proceed(builder.build());
    }
}
