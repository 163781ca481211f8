/*
 * OkHttp interceptor that replaces the User-Agent of every request with the app's fixed agent
 * string.
 */
package com.dorvitro.common.webpreview.main.interceptor;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UserAgentInterceptor implements Interceptor {
    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();

        Request.Builder builder = request.newBuilder();
        String userAgent = getUserAgent();

        // Removing first leaves exactly one User-Agent; getUserAgent returns a constant non-empty
        // string, so this branch is always taken.
        if (!TextUtils.isEmpty(userAgent)) {
            builder.removeHeader("User-Agent");
            builder.addHeader("User-Agent", userAgent);
        }

        return chain.proceed(builder.build());
    }

    private String getUserAgent() {
        return "DorvitroMessenger";
    }

}
