/*
 * Forwards analytics events, screen views and speed timings to one static EventTracker, which the
 * application installs during startup. Every log method first checks for a tracker and quietly
 * drops the call while none is set, so callers may log before setup finishes or in a process where
 * analytics was never set up, without a null check of their own.
 */
package com.dorvitro.messenger;

import androidx.annotation.NonNull;

import com.dorvitro.messenger.analytics.EventTracker;
import com.dorvitro.messenger.analytics.Screen;
import com.dorvitro.messenger.analytics.Speed;
import com.dorvitro.messenger.analytics.TrackingEvent;

public class AnalyticsHolder {

    private static EventTracker analytics;

    /**
     * Package-private, so only classes in this package can install the tracker; DMApplication does
     * so from initAnalytics.
     */
    static void setAnalytics(EventTracker analyticsTracker) {
        analytics = analyticsTracker;
    }

    /**
     * May return null before setup, so callers that use the tracker directly must check for null,
     * unlike the log methods here.
     */
    public static EventTracker getAnalytics() {
        return analytics;
    }

    public static void logEvent(@NonNull TrackingEvent event) {
        if (analytics == null) {
            return;
        }

        analytics.track(event);
    }

    public static void logEventWithParam(@NonNull TrackingEvent event, String param) {
        if (analytics == null) {
            return;
        }

        analytics.track(event, param);
    }

    public static void logEventWithDuration(@NonNull TrackingEvent event, long seconds) {
        if (analytics == null) {
            return;
        }

        analytics.track(event, seconds);
    }

    public static void logEventWithParamAndDuration(@NonNull TrackingEvent event, String param, long seconds) {
        if (analytics == null) {
            return;
        }

        analytics.track(event, param, seconds);
    }

    public static void logScreen(@NonNull Screen screen) {
        if (analytics == null) {
            return;
        }

        analytics.trackScreen(screen);
    }

    public static void logScreenWithParam(@NonNull Screen screen, String param) {
        if (analytics == null) {
            return;
        }

        analytics.trackScreen(screen, param);
    }

    public static void logSpeed(@NonNull Speed speed, long seconds) {
        if (analytics == null) {
            return;
        }

        analytics.trackSpeed(speed, seconds);
    }

}
