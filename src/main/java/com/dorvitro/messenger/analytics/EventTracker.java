/*
 * Contract for sending analytics: general events with an optional label and numeric value, screen
 * views with an optional page, and timing measurements.
 */
package com.dorvitro.messenger.analytics;

public interface EventTracker {

    void track(TrackingEvent event);

    void track(TrackingEvent event, String label);

    void track(TrackingEvent event, long value);

    void track(TrackingEvent event, String label, long value);

    void trackScreen(Screen screen);

    void trackScreen(Screen screen, String page);

    void trackSpeed(Speed speed, long value);
}
