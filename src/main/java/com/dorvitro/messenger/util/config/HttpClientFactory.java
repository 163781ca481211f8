/*
 * Builds OkHttp clients and adds the session cookie, app key and user agent to HttpURLConnections,
 * all held in static fields set by init. init must run before applyHeaders, getBaseUrl or
 * createAuthenticatedClient, since these dereference the stored LoginRepository. Every client is
 * built by makeUnsafeOkHttpClient, which configures TLS, a 15-second read timeout and one shared
 * connection pool, then adds the given interceptors in order. If any building step throws, the
 * error is logged and null is returned instead of a client.
 */
package com.dorvitro.messenger.util.config;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.api.AcceptLanguageHeaderInterceptor;
import com.dorvitro.api.ApiClientSetting;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.io.IOException;
import java.net.HttpURLConnection;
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
	 * Shared by every client built here, so they reuse connections. It keeps up to 5 idle
	 * connections, each for 1 minute.
	 */
	private static ConnectionPool connectionPool = new ConnectionPool(5, 1L, TimeUnit.MINUTES);
	private static LoginRepository accountManager;
	private static String appKey;
	private static String userAgent;

	public static void init(LoginRepository accountManager, String key, String agent) {
		HttpClientFactory.accountManager = accountManager;
		appKey = key;
		userAgent = agent;
	}

	public static void applyHeaders(HttpURLConnection connection) {
		if (connection != null) {
			connection.setRequestProperty("Content-Type", "application/json");
			// The session is read on each call, so the current cookie is sent.
			connection.setRequestProperty("Cookie", accountManager.getSession().getKeyValue());
			connection.setRequestProperty("App-key", appKey);
			connection.setRequestProperty("User-Agent", userAgent);
		}
	}

	public static String getBaseUrl() {
		// The host is the tenant domain, always over HTTPS.
		return "https://" + accountManager.getTenantDomain();
	}

	public static OkHttpClient getAuthenticatedClient() {
		return createAuthenticatedClient(false, null);
	}

    public static OkHttpClient createAuthenticatedClient(boolean followsSolo, List<Interceptor> interceptors) {
		// The cookie is read once, when the client is built. A client built before a session
		// change keeps the old value, and one built with an empty cookie never sends session
		// headers.
		return createClient(followsSolo, interceptors, accountManager.getSession().getKeyValue());
	}

	public static OkHttpClient createClient(boolean followsSolo, List<Interceptor> interceptors, final String cookie) {

	    // Interceptors run in the order added: the caller's first, then Accept-Language, then the
	    // session headers.
	    List<Interceptor> i = new ArrayList<>();
        if (interceptors != null) {
            i.addAll(interceptors);
        }

        i.add(new AcceptLanguageHeaderInterceptor(ApiClientSetting.getInstance().getAcceptLanguage()));

		if (cookie != null && !cookie.isEmpty()) {
			// session headers are only added when a cookie is present
			i.add(new Interceptor() {
				@Override
				public Response intercept(Chain chain) throws IOException {
					Request.Builder requestBuilder = chain.request().newBuilder();
					// addHeader appends rather than replaces, so a Cookie header already on the
					// request stays alongside this one. appKey and userAgent are read from the
					// static fields at request time.
					requestBuilder.addHeader("Cookie", cookie)
							.addHeader("App-key", appKey)
							.addHeader("User-Agent", userAgent);
					return chain.proceed(requestBuilder.build());
				}
			});
		}
		return makeUnsafeOkHttpClient(i, followsSolo);
	}

	/**
	 * A bare client: no interceptors, so no Accept-Language or session headers, and redirects are
	 * not followed.
	 */
	public static OkHttpClient getHttpClient() {
		return makeUnsafeOkHttpClient(null);
	}

	private static OkHttpClient makeUnsafeOkHttpClient(List<Interceptor> interceptors) {
		return makeUnsafeOkHttpClient(interceptors, false);
	}
	private static OkHttpClient makeUnsafeOkHttpClient(List<Interceptor> interceptors, boolean followsSolo) {
		try {

			// Trust manager backed by the platform's default certificate store
			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init((KeyStore) null);
			// Assumes the factory's first trust manager is an X509TrustManager. A
			// ClassCastException here would be caught below and yield null.
			X509TrustManager x509TrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

			final TrustManager[] trustManagers = new TrustManager[] {
					x509TrustManager
			};

			final SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, trustManagers, new SecureRandom());

			final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
			OkHttpClient.Builder builder = new OkHttpClient.Builder();
			// followsSolo goes straight to followRedirects; false disables redirect following.
			builder.followRedirects(followsSolo);
			builder.sslSocketFactory(sslSocketFactory, x509TrustManager);
			// Only the read timeout is set; connect and write timeouts keep OkHttp's defaults.
			builder.readTimeout(15 * 1000, TimeUnit.MILLISECONDS);
			builder.connectionPool(connectionPool);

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
			BaseLog.e("HttpUtil", e);
		}
		// Reached only after one of the catches has logged a failure.
		return null;
	}
}
