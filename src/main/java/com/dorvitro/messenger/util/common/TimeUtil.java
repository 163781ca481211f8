/*
 * Formats a millisecond duration as a playback time, minutes:seconds, with an hours field prefixed
 * only when the duration exceeds one hour.
 */
package com.dorvitro.messenger.util.common;

import android.text.format.DateUtils;

import com.pridalio.android.toastappbase.log.BaseLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {

    public static String formatDuration(long duration) {
        String playTime = "";
        try {
            Date date = new Date(duration);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm:ss", Locale.getDefault());
            // the duration is not a wall-clock time, so no zone offset may be applied
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String time = simpleDateFormat.format(date);
            String[] times = time.split(":");

            String seconds = times[2];
            String minutes = times[1];
            // Hours come from integer division, not from the formatted hh field, whose 12-hour
            // clock shows 12 for zero hours. E.g. 3,725,000 ms formats as 01:02:05 and yields
            // "1:02:05", while 65,000 ms yields "01:05".
            String i = duration > DateUtils.HOUR_IN_MILLIS ? (duration / DateUtils.HOUR_IN_MILLIS) + "" : "";
            playTime = StringUtils.isNotEmpty(i) && !i.equals("00") ? i + ":" : "";
            playTime += minutes+":"+seconds;

        } catch (IndexOutOfBoundsException e) {
            BaseLog.e("TimeUtil", "getTimeToString exception : "+e.getMessage());
        } catch (Exception e) {
            BaseLog.e("TimeUtil", "getTimeToString exception : "+e.getMessage());
        }
        // Stays empty if formatting or splitting threw.
        return playTime;
    }
}
