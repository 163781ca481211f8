/*
 * OkHttp interceptor that sends the device's default locale as Accept-Language on every request.
 */
package com.dorvitro.common.webpreview.main.interceptor;

import android.os.Build;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class LanguageInterceptor implements Interceptor {
    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();

        Request.Builder builder = request.newBuilder();

        // From API 21 the full language tag is sent, e.g. en-US; older devices lack toLanguageTag
        // and send only the language code, e.g. en.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.addHeader("Accept-Language", Locale.getDefault().toLanguageTag());
        } else {
            builder.addHeader("Accept-Language", Locale.getDefault().getLanguage());
        }

        return chain.proceed(builder.build());
    }
}
