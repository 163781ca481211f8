/*
 * Forwards a log report to the analytics sendLog with every argument unchanged, so callers here
 * can report at any level with push type, user, token, cause and extra fields.
 */
package com.pridalio.android.push.reporter;

import android.content.Context;

import com.pridalio.android.logger.LogLevel;

import java.util.Map;

/**
 * Same report as push.analytics.AnalyticsReporter.sendLog.
 */
public final class AnalyticsReporter {

    private AnalyticsReporter() {
    }

    public static void report(Context context, LogLevel level, String event, String pushType,
                              String userId, String token, String message, Throwable cause,
                              Map<String, Object> extras) {
        com.pridalio.android.push.analytics.AnalyticsReporter.sendLog(
                context, level, event, pushType, userId, token, message, cause, extras);
    }
}
