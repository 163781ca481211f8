/*
 * Produces OkHttpClient instances that attach a session cookie and fixed headers to each request.
 * createClientForSession expands a Session into a cookie string via buildCookie.
 * createClientWithCookie wraps that cookie in an interceptor added after any caller interceptors.
 * makeUnsafeOkHttpClient then builds the client with a TLS socket factory from the platform's
 * default trust managers. The user agent and connection pool are static, so all clients share
 * them, and the constructor has to run before any cookie client sends a request, because the
 * header reads userAgent at request time.
 */
package com.dorvitro.profile.util;

import com.dorvitro.entity.Session;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpClientFactory {

    /**
     * The interceptor reads this on every request, so a later constructor call also changes the
     * header for clients built earlier.
     */
    private static String userAgent = null;
    /**
     * One pool shared by every client built here, keeping up to 5 idle connections alive for 1
     * minute each.
     */
    private static ConnectionPool connectionPool = new ConnectionPool(5, 1, TimeUnit.MINUTES);

    /**
     * The instance holds no state; constructing it only stores the user agent in the static field.
     */
    public HttpClientFactory(String userAgent) {
        HttpClientFactory.userAgent = userAgent;
    }

    public static OkHttpClient createClientWithCookie(boolean followRedirects, List<Interceptor> interceptors, String cookie) {
        List<Interceptor> allInterceptors = new ArrayList<>();

        if (interceptors != null) {
            allInterceptors.addAll(interceptors);
        }

        // A null or empty cookie adds no interceptor, so such clients get none of the Cookie,
        // App-key or User-Agent headers from here.
        if (cookie != null && !cookie.isEmpty()) {
            allInterceptors.add(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request.Builder builder = chain.request().newBuilder();
                    // addHeader appends rather than replaces, so a request that already carries
                    // one of these headers ends up with two values for it.
                    builder.addHeader("Cookie", cookie)
                            .addHeader("App-key", "YOUR_APP_KEY")
                            .addHeader("User-Agent", userAgent);
                    return chain.proceed(builder.build());
                }
            });
        }

        // The result can be null when TLS setup fails, so callers need to handle a null client.
        return makeUnsafeOkHttpClient(allInterceptors, followRedirects);
    }

    public static OkHttpClient createClientForSession(boolean followRedirects, List<Interceptor> interceptors, Session session) {
        // session must be non-null; its key and value become the cookie pairs.
        return createClientWithCookie(followRedirects, interceptors, buildCookie(session.getKey(), session.getValue()));
    }

    /**
     * Writes the same value under the plain key and under five suffixed variants, each pair ending
     * in a semicolon, then appends an App-Key pair; e.g. key "sid" and value "v" give
     * "sid=v;sid-alpha=v;sid-beta=v;sid-dev=v;sid-stage=v;sid-delta=v;App-Key=" followed by the
     * app key.
     */
    private static String buildCookie(String key, String value) {
        StringBuffer sb = new StringBuffer();

        sb.append(key).append("=").append(value);
        sb.append(";");

        sb.append(key).append("-alpha").append("=").append(value);
        sb.append(";");

        sb.append(key).append("-beta").append("=").append(value);
        sb.append(";");

        sb.append(key).append("-dev").append("=").append(value);
        sb.append(";");

        sb.append(key).append("-stage").append("=").append(value);
        sb.append(";");

        sb.append(key).append("-delta").append("=").append(value);
        sb.append(";");

        sb.append("App-Key").append("=").append("YOUR_APP_KEY");

        return sb.toString();
    }

    ///////////////////////////////////////////////////////////
    /// Certificates are checked against the system trust store.
    ///////////////////////////////////////////////////////////
    private static OkHttpClient makeUnsafeOkHttpClient(List<Interceptor> interceptors, boolean followRedirects) {
        try {
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            trustManagerFactory.init((KeyStore) null);

            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // Only the first trust manager is handed to OkHttp for certificate checks; if it is
            // not an X509TrustManager, the cast throws and the last catch logs it.
            final X509TrustManager x509TrustManager = (X509TrustManager) trustManagers[0];

            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new SecureRandom());

            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.followRedirects(followRedirects);
            builder.sslSocketFactory(sslSocketFactory, x509TrustManager);
            // The read timeout is 15 seconds; connect and write timeouts keep OkHttp's defaults.
            builder.readTimeout(15000L, TimeUnit.MILLISECONDS);
            builder.connectionPool(connectionPool);

            // Interceptors run in list order, so caller-supplied ones come before the cookie
            // interceptor.
            if (interceptors != null && !interceptors.isEmpty()) {
                for (Interceptor interceptor : interceptors) {
                    builder.addInterceptor(interceptor);
                }
            }

            return builder.build();
        } catch (KeyManagementException e) {
            BaseLog.e("sslContext.init() fail", e);
        } catch (IllegalStateException e) {
            BaseLog.e("sslContext.getSocketFactory() fail", e);
        } catch (Exception e) {
            BaseLog.e(e);
        }
        // Any failure above is logged and turned into null rather than thrown.
        return null;
    }
    ///////////////////////////////////////////////////////////////////////////
}
