/*
 * OkHttp interceptor that attaches the session given at construction to every request. It sends
 * the session as a Cookie header covering several suffixed variants of the key, and also as plain
 * headers, together with app-key and API-version headers.
 */
package com.dorvitro.common.webpreview.main.interceptor;

import androidx.annotation.NonNull;

import com.pridalio.android.toastappbase.log.BaseLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class SessionInterceptor implements Interceptor {

    private final String sessionKey;
    private final String sessionValue;

    public SessionInterceptor(String sessionKey, String sessionValue) {
        this.sessionKey = sessionKey;
        this.sessionValue = sessionValue;
    }

    private String buildCookie(String sessionKey, String sessionValue) {
        // Example: key S and value v give
        // S=v;S-alpha=v;S-beta=v;S-dev=v;S-stage=v;S-delta=v;App-Key= followed by the fixed value,
        // so the same value is repeated under each suffixed name.
        String alphaKey = sessionKey + "-alpha";
        String betaKey = sessionKey + "-beta";
        String devKey = sessionKey + "-dev";
        String stageKey = sessionKey + "-stage";
        String deltaKey = sessionKey + "-delta";
        String AppKeyValue = "YOUR_APP_KEY";
        String cookie = sessionKey + "=" + sessionValue + ";"
                + alphaKey + "=" + sessionValue + ";"
                + betaKey + "=" + sessionValue + ";"
                + devKey + "=" + sessionValue + ";"
                + stageKey + "=" + sessionValue + ";"
                + deltaKey + "=" + sessionValue + ";"
                + "App-Key=" + AppKeyValue;
        return cookie;
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();

        Request.Builder builder = request.newBuilder();

        String modifiedCookie = buildCookie(sessionKey, sessionValue);

        builder.addHeader("Cookie", modifiedCookie);

        String AppKeyValue = "YOUR_APP_KEY";
        builder.addHeader("App-Key", AppKeyValue);
        builder.addHeader("Dorvitro-Api-Version", "1.2");
        builder.addHeader("SESSION", sessionValue);

        // OkHttp throws IllegalArgumentException for a header name or value it cannot send; here
        // that is logged and the request still proceeds, and header replaces the SESSION added
        // earlier so only one copy is sent.
        try {
            builder.addHeader(sessionKey, sessionValue);
            builder.header("SESSION", sessionValue);
        } catch (IllegalArgumentException e) {
            BaseLog.e(e);
        }
        return chain.proceed(builder.build());
    }
}
