/*
 * Builds the collector endpoint for delivery receipts of one app key, choosing the host from the
 * collector type and returning the URL only after UrlSigner.sign has processed it.
 */
package com.pridalio.android.push.analytics.upload;

import android.net.Uri;

import com.pridalio.android.CollectorType;
import com.pridalio.android.push.analytics.queue.UrlSigner;

public class CollectorUrl {
    static String buildUrl(String appKey, CollectorType collectorType) {
        String collectorUrl;
        // ALPHA and BETA each get their own host; any other value, including null, falls through
        // to the default host.
        if (collectorType == CollectorType.ALPHA) {
            collectorUrl = "alpha-collector-push.cloud.pridalio.com";
        } else if (collectorType == CollectorType.BETA) {
            collectorUrl = "beta-collector-push.cloud.pridalio.com";
        } else {
            collectorUrl = "collector-push.cloud.pridalio.com";
        }

        // Uri.Builder.appendPath encodes each segment, so an app key containing reserved
        // characters such as '/' stays a single path segment.
        String url = new Uri.Builder()
                .scheme("https")
                .authority(collectorUrl)
                .appendPath("push")
                .appendPath("v2.0")
                .appendPath("appkeys")
                .appendPath(appKey)
                .appendPath("message-delivery-receipts")
                .build().toString();

        return UrlSigner.sign(url);
    }
}
