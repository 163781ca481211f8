/*
 * Builds an OkHttpClient for image loading from an optional Configuration. create wraps the
 * configuration in a short-lived creator and calls createHttpClient. That method either applies
 * the configured headers, redirect policy and read timeout, or falls back to following redirects
 * with a 10000 ms read timeout. Every client built here shares one static connection pool, logs at
 * level NONE and retries on connection failure.
 */
package com.pridalio.android.toastappbase.imageloader.configuration;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * HttpClientCreator creates OkHttpClient instance.
 */
public class HttpClientCreator {
    private Configuration configuration;
    /**
     * Shared by all clients created here. It keeps at most 5 idle connections, and each is evicted
     * after 1 minute idle.
     */
    private static final ConnectionPool connectionPool = new ConnectionPool(5, 1, TimeUnit.MINUTES);

    private HttpClientCreator(Configuration configuration) {
        this.configuration = configuration;
    }

    /**
     * Creates an instance of OkHttpClient which is used for http request in client lib
     * @param configuration ImageLoader builder configuration
     * @return OkHttpClient
     */
    public static OkHttpClient create(Configuration configuration) {
        return new HttpClientCreator(configuration).createHttpClient();
    }

    /**
     * Builds the OkHttpClient from the configuration, or from defaults if there is none.
     *
     * @return OkHttpClient
     */
    OkHttpClient createHttpClient() {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Without a configuration, redirects are followed. A built Configuration leaves
        // followRedirects false unless the builder set it, so the two paths differ.
        if (configuration != null) {
            // Added before the logging interceptor, so the extra headers are already on the
            // request when it reaches that interceptor.
            builder.addInterceptor(createHeaderInterceptor(configuration.requestHeader));
            builder.followRedirects(configuration.followRedirects);
            builder.readTimeout(configuration.timeout, TimeUnit.MILLISECONDS);
        } else {
            builder.followRedirects(true);
            builder.readTimeout(10_000, TimeUnit.MILLISECONDS);
        }
        builder.addInterceptor(createLoggingInterceptor());
        builder.retryOnConnectionFailure(true);
        builder.connectionPool(connectionPool);
        return builder.build();
    }

    /**
     * @return Logging interceptor that logs nothing.
     */
    private Interceptor createLoggingInterceptor() {
        return new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE);
    }

    /**
     * @param requestHeader Headers to add to every request.
     * @return Interceptor that adds the given headers.
     */
    private Interceptor createHeaderInterceptor(Map<String, String> requestHeader) {
        return new HeaderInterceptor(requestHeader);
    }

    private class HeaderInterceptor implements Interceptor {
        private final Map<String, String> requestHeader;

        HeaderInterceptor(Map<String, String> requestHeader) {
            this.requestHeader = requestHeader;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder();

            // A null or empty map lets the request pass on with no headers added.
            if (requestHeader == null || requestHeader.isEmpty()) {
                return chain.proceed(requestBuilder.build());
            } else {
                Set<Map.Entry<String, String>> entries = requestHeader.entrySet();

                for (Map.Entry<String, String> entry : entries) {
                    // Entries with a null key or value are skipped. addHeader appends rather than
                    // replaces, so a header the request already has is kept beside the new one.
                    if (entry.getKey() != null && entry.getValue() != null) {
                        requestBuilder.addHeader(entry.getKey(), entry.getValue());
                    }
                }

                return chain.proceed(requestBuilder.build());
            }
        }
    }
}
