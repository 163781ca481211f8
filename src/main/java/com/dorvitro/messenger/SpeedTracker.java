/*
 * Measures elapsed time between named Speed events: markStart or markFrom stores a start time in
 * one shared static EnumMap, and stopAndMeasure removes that time, reports the interval to
 * AnalyticsHolder and returns it.
 */
package com.dorvitro.messenger;

import com.dorvitro.messenger.analytics.Speed;

import java.util.EnumMap;

public class SpeedTracker {

    private final static EnumMap<Speed, Long> startTimes = new EnumMap<>(Speed.class);

    public static void markStart(Speed event) {
        startTimes.put(event, System.currentTimeMillis());
    }

    /**
     * Starts `to` only if `from` is already running, and leaves `from` in place.
     */
    public static boolean markFrom(Speed to, Speed from) {
        if (!startTimes.containsKey(from)) {
            return false;
        }
        startTimes.put(to, System.currentTimeMillis());
        return true;
    }

    public static long stopAndMeasure(Speed event) {
        if (startTimes.containsKey(event)) {
            Long start = startTimes.remove(event);
            if (start != null) {
                long interval = System.currentTimeMillis() - start;
                AnalyticsHolder.logSpeed(event, interval);
                return interval;
            }
        }

        // -1 means no start was recorded, and nothing is logged.
        return -1;
    }
}
