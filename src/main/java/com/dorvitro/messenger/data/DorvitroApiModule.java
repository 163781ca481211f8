/*
 * Builds and caches the Retrofit services used to reach the server. One sessionless service is
 * created lazily. Session services are created per session key, each with an OkHttp client whose
 * interceptor adds the session value and the app key as headers to every request. The session
 * value is parsed once from the stored cookie string, using a cookie name chosen by the target
 * server name given to the constructor. All clients share one connection pool.
 */
package com.dorvitro.messenger.data;

import android.util.Pair;

import com.dorvitro.entity.LoginInfo;
import com.dorvitro.entity.MultiTenantItem;
import com.dorvitro.entity.Session;
import com.dorvitro.messenger.data.api.DorvitroService;
import com.dorvitro.messenger.data.api.SessionlessService;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.schedulers.Schedulers;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

class DorvitroApiModule {

    /**
     * Shared by every client this class builds: at most 5 idle connections, each dropped after 1
     * minute idle.
     */
    private static ConnectionPool CONNECTION_POOL = new ConnectionPool(5, 1, TimeUnit.MINUTES);

    private final String targetServer;

    private SessionlessService sessionlessService;
    /**
     * Services keyed by session key value, guarded by this instance's lock through the
     * synchronized accessor.
     */
    private final Map<String, DorvitroService> dorvitroServiceMap = new HashMap<>();

    public DorvitroApiModule(String targetServer) {
        this.targetServer = targetServer;
    }

    /**
     * Synchronized so that concurrent first calls build the service only once.
     */
    synchronized SessionlessService getSessionlessService() {
        if (sessionlessService == null) {
            sessionlessService = getSessionlessClient().create(SessionlessService.class);
        }
        return sessionlessService;
    }

    DorvitroService getDorvitroService(LoginInfo loginInfo) {
        return getDorvitroServiceInternal(loginInfo.tenantDomain, loginInfo.session);
    }

    DorvitroService getDorvitroService(MultiTenantItem multiTenantItem) {
        return getDorvitroServiceInternal(multiTenantItem.getDomain(), multiTenantItem.getSession());
    }

    private synchronized DorvitroService getDorvitroServiceInternal(String domain, Session session) {
        // Only the session key is checked, so a later call with the same session but another
        // domain gets the service built for the first domain.
        if (!dorvitroServiceMap.containsKey(session.getKeyValue())) {
            DorvitroService dorvitroService = getDorvitroClient(domain, session).create(DorvitroService.class);
            dorvitroServiceMap.put(session.getKeyValue(), dorvitroService);
        }

        return dorvitroServiceMap.get(session.getKeyValue());
    }

    private Retrofit getSessionlessClient() {
        // This client has no Rx call adapter, so only Retrofit's built-in call adapters are
        // available, unlike the session client.
        return new Retrofit.Builder()
                .baseUrl("https://service.example")
                .client(getHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    private Retrofit getDorvitroClient(String domain, Session session) {

        // The base URL is the domain over HTTPS. Rx calls subscribe on the io scheduler by
        // default, so callers need no subscribeOn.
        return new Retrofit.Builder()
                .baseUrl("https://" + domain)
                .client(getDorvitroHttpClient(session.getKeyValue(), getDorvitroAppkey()))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build();
    }

    private OkHttpClient getHttpClient() {
        return makeUnsafeOkHttpClient(null);
    }

    private OkHttpClient getDorvitroHttpClient(String session, String appKey) {
        List<Interceptor> interceptors = new ArrayList<>();
        // Parsed once when the client is built, so the header keeps this value for the client's
        // lifetime; a new session key gets a new service entry instead.
        Pair<String, String> sessionCookie = getDorvitroSession(targetServer, session);
        Interceptor dorvitroSessionHeaderInterceptor = chain -> {
            Request original = chain.request();

            // The header name is always SESSION, even though the cookie name looked up varies by
            // server. addHeader appends rather than replacing an existing header of the same name.
            Request request = original.newBuilder()
                    .addHeader("SESSION", sessionCookie.second)
                    .addHeader("App-Key", appKey)
                    .build();

            return chain.proceed(request);
        };
        interceptors.add(dorvitroSessionHeaderInterceptor);
        return makeUnsafeOkHttpClient(interceptors);
    }

    private OkHttpClient makeUnsafeOkHttpClient(List<Interceptor> interceptors) {
        return makeUnsafeOkHttpClient(interceptors, false);
    }

    private OkHttpClient makeUnsafeOkHttpClient(List<Interceptor> interceptors, boolean useRedirects) {
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Redirects stay off unless requested, and reads time out after 15 seconds.
            builder.followRedirects(useRedirects)
                    .readTimeout(15000, TimeUnit.MILLISECONDS)
                    .connectionPool(CONNECTION_POOL);
            // Interceptors run in list order; a null or empty list adds none.
            if (interceptors != null && !interceptors.isEmpty()) {
                for (Interceptor interceptor : interceptors) {
                    builder.addInterceptor(interceptor);
                }
            }

            return builder.build();
        } catch (Exception e) {
            BaseLog.e(e);
            return null;
        }
    }

    private static Pair<String, String> getDorvitroSession(String server, String cookie) {
        // The cookie name defaults to SESSION; dev and local share SESSION-dev.
        String key = "SESSION";
        if ("dev".equals(server) || "local".equals(server)) {
            key = "SESSION-dev";
        } else if ("alpha".equals(server)) {
            key = "SESSION-alpha";
        } else if ("beta".equals(server)) {
            key = "SESSION-beta";
        }

        String session = "";

        // Example: server alpha with cookie string SESSION-alpha=abc gives the pair
        // (SESSION-alpha, abc). A null or empty string, or one with no cookie of that name, leaves
        // the value empty, and only the first matching cookie is used. HttpCookie.parse throws
        // IllegalArgumentException when the string cannot be parsed.
        if (cookie != null && (!cookie.isEmpty())) {
            List<HttpCookie> cookies = HttpCookie.parse(cookie);
            for (HttpCookie httpCookie : cookies) {
                if (key.equals(httpCookie.getName())) {
                    session = httpCookie.getValue();
                    break;
                }
            }
        }

        return new Pair<>(key, session);
    }

    private String getDorvitroAppkey() {
        return "YOUR_APP_KEY";
    }
}
