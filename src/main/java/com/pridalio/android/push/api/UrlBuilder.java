/*
 * Builds the HTTPS URLs for the token endpoints of the push API. Each public method checks its
 * arguments, then extends a common path made of push, a version segment, appkeys, the app key and
 * tokens, under a host chosen by environment. Query and unregister add the token as a path segment
 * and the push type as a query parameter, so both give the same URL.
 */
package com.pridalio.android.push.api;

import android.net.Uri;

import com.pridalio.android.CollectorType;

class UrlBuilder {

    static String buildRegisterUrl(String appKey, CollectorType environment) {
        // A null appKey throws NullPointerException here instead of IllegalArgumentException.
        if (appKey.isEmpty()) {
            throw new IllegalArgumentException("appKey MUST be not empty");
        }

        return tokensUriBuilder(appKey, environment).build().toString();
    }

    static String buildQueryUrl(String appKey, String token, String pushType, CollectorType environment) {
        if (appKey.isEmpty() || token.isEmpty() || pushType.isEmpty()) {
            throw new IllegalArgumentException("appKey, token, pushType MUST be not empty");
        }

        return tokensUriBuilder(appKey, environment)
                .appendPath(token)
                .appendQueryParameter("pushType", pushType)
                .build().toString();
    }

    static String buildUnregisterUrl(String appKey, String token, String pushType, CollectorType environment) {
        if (appKey.isEmpty() || token.isEmpty() || pushType.isEmpty()) {
            throw new IllegalArgumentException("appKey, token, pushType MUST be not empty");
        }

        return tokensUriBuilder(appKey, environment)
                .appendPath(token)
                .appendQueryParameter("pushType", pushType)
                .build().toString();
    }

    private static Uri.Builder tokensUriBuilder(String appKey, CollectorType environment) {
        return baseUriBuilder(environment)
                .appendPath("push")
                .appendPath("v2.3")
                .appendPath("appkeys")
                .appendPath(appKey)
                .appendPath("tokens");
    }

    // Host is chosen by the service environment
    private static Uri.Builder baseUriBuilder(CollectorType environment) {
        Uri.Builder builder = new Uri.Builder().scheme("https");
        // Only ALPHA and BETA get their own hosts; any other value, null included, uses the
        // default host.
        if (environment == CollectorType.ALPHA) {
            builder.authority("alpha-api-push.cloud.pridalio.com");
        } else if (environment == CollectorType.BETA) {
            builder.authority("beta-api-push.cloud.pridalio.com");
        } else {
            builder.authority("api-push.cloud.pridalio.com");
        }

        return builder;
    }
}
