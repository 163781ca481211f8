/*
 * OkHttp interceptor that sends the session with every request, both as a SESSION header and as a
 * Cookie of the form key=value. The session is fixed at construction.
 */
package com.dorvitro.api;

import com.dorvitro.entity.Session;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class SignOutInterceptor implements Interceptor {

    private final Session session;

    SignOutInterceptor(Session session) {
        // Rejects a null session when the interceptor is built, not on the first request.
        this.session = Objects.requireNonNull(session, "session is marked non-null but is null");
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request originalRequest = chain.request();

        Request.Builder requestBuilder = originalRequest.newBuilder();

        // addHeader appends rather than replaces, so any Cookie already on the request stays and
        // this one is added. For key "SID" and value "abc", it sends "SESSION: abc" and "Cookie:
        // SID=abc".
        requestBuilder.addHeader("SESSION", session.getValue())
                .addHeader("Cookie", session.getKey() + "=" + session.getValue());

        Request request = requestBuilder.build();
        return chain.proceed(request);
    }
}
