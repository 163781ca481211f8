package com.pridalio.android.util;

import java.util.TimeZone;

public final class TimeZoneUtils {
    private TimeZoneUtils() {
    }

    /**
     * The device's time zone id, e.g. "Asia/Seoul".
     */
    public static String getId() {
        return TimeZone.getDefault().getID();
    }
}
