/*
 * Builds Retrofit clients for a tenant host reached over https. Regular clients chain
 * DorvitroApiInterceptor, then Accept-Language and User-Agent interceptors, do not follow
 * redirects, parse bodies with Gson and deliver RxJava 1 results on the given scheduler,
 * Schedulers.io by default. Sign-out clients swap in SignOutInterceptor, follow redirects and
 * register no converter. Every call builds a new OkHttpClient and Retrofit instance, and the
 * header values are read from the ApiClientSetting singleton at that moment, so its init must
 * already have run or the User-Agent is empty.
 */
package com.dorvitro.api;

import com.dorvitro.entity.Session;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Scheduler;
import rx.schedulers.Schedulers;

public class ApiClientFactory {
    private static final String SCHEME = "https";

    public static <T> T create(String tenantDomain, Class<T> apiClass) {
        // Callers without a session get a Session with empty key and value; whether headers are
        // then added is decided by Session.isValid in DorvitroApiInterceptor.
        return ApiClientFactory.create(tenantDomain, apiClass, new Session("", ""));
    }

    public static <T> T create(String tenantDomain, Class<T> apiClass, Session session) {
        HttpUrl httpUrl = new HttpUrl.Builder()
                .scheme(SCHEME)
                .host(tenantDomain)
                .build();
        return ApiClientFactory.createBuilder(httpUrl, session, Schedulers.io()).build().create(apiClass);
    }

    public static <T> T createSignOutClient(String tenantDomain, Class<T> apiClass, Session session) {
        HttpUrl httpUrl = new HttpUrl.Builder()
                .scheme(SCHEME)
                .host(tenantDomain)
                .build();
        return ApiClientFactory.createSignOutBuilder(httpUrl, session, Schedulers.io()).build().create(apiClass);
    }

    /**
     * This overload lets the caller choose the whole base URL, including scheme, port and path,
     * and the scheduler results are delivered on.
     */
    public static <T> T create(HttpUrl url, Class<T> apiClass, Session session, Scheduler scheduler) {
        return ApiClientFactory.createBuilder(url, session, scheduler).build().create(apiClass);
    }

    /**
     * Regular clients parse bodies with Gson after DorvitroApiInterceptor has rejected failed
     * responses.
     */
    private static Retrofit.Builder createBuilder(HttpUrl url, Session session, Scheduler scheduler) {
        return new Retrofit.Builder()
                .baseUrl(url)
                .client(createHttpClient(session))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(scheduler))
                .addConverterFactory(GsonConverterFactory.create());
    }

    private static OkHttpClient createHttpClient(Session session) {
        List<Interceptor> interceptors = new ArrayList<>();
        interceptors.add(new DorvitroApiInterceptor(session));
        // Application interceptors run in insertion order, so DorvitroApiInterceptor is outermost:
        // each of its retries passes through the two header interceptors again, and it sees
        // responses after they have been sent with those headers.
        interceptors.add(new AcceptLanguageHeaderInterceptor(ApiClientSetting.getInstance().getAcceptLanguage()));
        interceptors.add(new UserAgentHeaderInterceptor(ApiClientSetting.getInstance().getUserAgent()));
        // With redirects off, a 3xx reaches DorvitroApiInterceptor and fails its 200-only check. The
        // 15000 ms read timeout ends the call without a retry.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .followRedirects(false)
                .readTimeout(15000, TimeUnit.MILLISECONDS);
        for (Interceptor interceptor : interceptors) {
            builder.addInterceptor(interceptor);
        }
        return builder.build();
    }

    /**
     * No converter factory is registered, so sign-out API methods can only declare bodies Retrofit
     * handles without one, such as ResponseBody or Void.
     */
    private static Retrofit.Builder createSignOutBuilder(HttpUrl url, Session session, Scheduler scheduler) {
        return new Retrofit.Builder()
                .baseUrl(url)
                .client(createSignOutHttpClient(session))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(scheduler));
    }

    private static OkHttpClient createSignOutHttpClient(Session session) {
        List<Interceptor> interceptors = new ArrayList<>();
        interceptors.add(new SignOutInterceptor(session));
        interceptors.add(new AcceptLanguageHeaderInterceptor(ApiClientSetting.getInstance().getAcceptLanguage()));
        interceptors.add(new UserAgentHeaderInterceptor(ApiClientSetting.getInstance().getUserAgent()));
        // Unlike the regular client, redirects are followed, and DorvitroApiInterceptor's 200-only
        // and payload checks are not in this chain.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .followRedirects(true)
                .readTimeout(15000, TimeUnit.MILLISECONDS);
        for (Interceptor interceptor : interceptors) {
            builder.addInterceptor(interceptor);
        }
        return builder.build();
    }
}
