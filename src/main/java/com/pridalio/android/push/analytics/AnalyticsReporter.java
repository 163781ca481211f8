/*
 * Turns push SDK events and failures into audit logs named "push-" plus the event or API name.
 * sendEvent and logFailure each gather their own fields and pass them through sendLog. sendLog
 * adds push type, user id, token and the stack trace of any cause before logging. sendEvent logs
 * at INFO, and logFailure logs at ERROR with no user id.
 */
package com.pridalio.android.push.analytics;

import android.content.Context;
import android.util.Log;

import com.pridalio.android.audit.AuditLogger;
import com.pridalio.android.logger.LogLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports what the push SDK did, and what failed, as logs of type "push-" + event through the
 * audit logger. Null values are left out of the fields.
 */
public final class AnalyticsReporter {

    private AnalyticsReporter() {
    }

    public static void sendEvent(Context context, String event, String pushType, String userId,
                                 String token, String oldToken, String message) {
        Map<String, Object> fields = new HashMap<>();
        put(fields, "oldToken", oldToken);
        sendLog(context, LogLevel.INFO, event, pushType, userId, token, message, null, fields);
    }

    public static void sendLog(Context context, LogLevel level, String event, String pushType,
                               String userId, String token, String message, Throwable cause,
                               Map<String, Object> extras) {
        Map<String, Object> fields = new HashMap<>();
        if (extras != null) {
            for (Map.Entry<String, Object> extra : extras.entrySet()) {
                put(fields, extra.getKey(), extra.getValue());
            }
        }
        // Fixed fields are put after the extras, so an extra keyed "pushType", "userId" or "token"
        // is replaced when the fixed value is non-null and kept when it is null.
        put(fields, "pushType", pushType);
        put(fields, "userId", userId);
        put(fields, "token", token);
        if (cause != null) {
            // The cause is stored as its full stack trace text, not as the Throwable itself.
            fields.put("cause", Log.getStackTraceString(cause));
        }
        AuditLogger.getInstance(context).log("push-" + event, level, message, fields);
    }

    public static void logFailure(Context context, String apiName, String pushType, String sdkVersion,
                                  String token, String url, String request, String response,
                                  String error, Throwable cause) {
        Map<String, Object> fields = new HashMap<>();
        put(fields, "sdkVersion", sdkVersion);
        put(fields, "url", url);
        put(fields, "request", request);
        put(fields, "response", response);
        sendLog(context, LogLevel.ERROR, apiName, pushType, null, token, error, cause, fields);
    }

    /**
     * Skipping null values leaves a field absent rather than null, e.g. a null oldToken leaves
     * sendEvent's extras empty.
     */
    private static void put(Map<String, Object> fields, String key, Object value) {
        if (value != null) {
            fields.put(key, value);
        }
    }
}
