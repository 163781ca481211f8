/*
 * Collects the URL, the request body and, when present, the response body of a failed upload into
 * a field map, then hands it to the analytics sendLog at ERROR level.
 */
package com.pridalio.android.push.report;

import android.content.Context;

import com.pridalio.android.logger.LogLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * Error report of the analytics upload; sent through push.analytics.AnalyticsReporter.
 */
public final class AnalyticsReporter {

    private AnalyticsReporter() {
    }

    public static void e(Context context, String event, String message, String url,
                         String requestBody, String responseBody) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("url", url);
        fields.put("request", requestBody);
        // A null response body is left out of the map rather than stored as a null value.
        if (responseBody != null) {
            fields.put("response", responseBody);
        }
        com.pridalio.android.push.analytics.AnalyticsReporter.sendLog(
                context, LogLevel.ERROR, event, null, null, null, message, null, fields);
    }
}
