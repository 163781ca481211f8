package com.dorvitro.messenger.data.api;

import android.os.Build;

import com.dorvitro.api.AcceptLanguageHeaderInterceptor;
import com.dorvitro.api.ApiClientSetting;
import com.dorvitro.entity.Session;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class MessengerApiClientFactory {
    private static final String HTTPS_PROTOCOL_PREFIX = "https://";
    /**
     * Shared by every client built here. It keeps at most 5 idle connections and closes each one
     * after 1 minute unused.
     */
    private static final ConnectionPool CONNECTION_POOL = new ConnectionPool(5, 1L, TimeUnit.MINUTES);


    private MessengerApiClientFactory() {
    }

    public static <T> T create(final String host, final Class<T> service) {
        // Same as the three-argument create, with a Session built from two empty strings.
        return create(host, service, new Session("", ""));
    }

    public static <T> T create(final String host, final Class<T> service, Session session) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(HTTPS_PROTOCOL_PREFIX + host)
                .client(getMessengerHttpClient(session))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit.create(service);
    }

    private static OkHttpClient getMessengerHttpClient(Session session) {
        final List<Interceptor> interceptors = new ArrayList<>();
        interceptors.add(new MessengerInterceptor(
                session,
                getDorvitroAppkey(),
                getUserAgent()));

        // Added after MessengerInterceptor, so that interceptor's retries and checks wrap this
        // one. The language value is read once, when the client is built.
        interceptors.add(new AcceptLanguageHeaderInterceptor(
                ApiClientSetting.getInstance().getAcceptLanguage()));
        return makeOkHttpClient(interceptors);
    }

    private static String getUserAgent() {
        return String.format("Messenger/%s/Android.%s/%s",
                "appVersionName",
                Build.VERSION.RELEASE,
                Build.MODEL);
    }

    private static OkHttpClient makeOkHttpClient(List<Interceptor> interceptors) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Redirects are not followed, so a 302 reaches MessengerInterceptor, which turns it into a
        // MovedTempException. Connect and write timeouts stay at the OkHttp defaults.
        builder.followRedirects(false)
               .readTimeout(60, TimeUnit.SECONDS)
               .connectionPool(CONNECTION_POOL);

        // A null or empty list yields a client with no added interceptors.
        if (interceptors != null && !interceptors.isEmpty()) {
            for (final Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
        }
        return builder.build();
    }

    public static String getDorvitroAppkey() {
        String messengerWebApp = "YOUR_DORVITRO_APP_KEY";

        return messengerWebApp;
    }
}
