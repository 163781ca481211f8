package com.pridalio.android.push.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class IsoDateUtil {
    public static Date parseIsoDate(String sDate) {
        SimpleDateFormat dateFormat;
        if (sDate.endsWith("Z")) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        } else {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZ", Locale.ENGLISH);
        }
        // A trailing 'Z' designates UTC; otherwise the offset in the text decides the zone
        dateFormat.setTimeZone(sDate.endsWith("Z") ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault());

        try {
            // Offsets written as "+09:00" are reduced to "+0900", which the pattern accepts;
            // "2020-01-02T03:04:05.678+09:00" is 29 characters with the colon at index 26. A null
            // string throws at the endsWith check, and unparseable text returns null.
            if (sDate.length() == 29 && sDate.substring(26, 27).equals(":")) {
                // From java doc:
                // For parsing (text -> date), z* will parse a time zone in the RFC 822 style numeric time zone (for example, -0800), or a time zone string (for example, PST).
                // So, we have to do some more work to be able to parse the ISO8601 date with time zones indicated as +00:00, -00:00 etc.
                sDate = sDate.substring(0, 26) + sDate.substring(27);
            }
            return dateFormat.parse(sDate);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String formatIsoDate(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZ", Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getDefault());
        String timestamp = dateFormat.format(date);
        // Turns the RFC 822 offset into ISO form, "2020-01-02T03:04:05.678+0900" becoming
        // "...678+09:00"; index 26 holds only for four-digit years.
        return timestamp.substring(0, 26) + ":" + timestamp.substring(26);
    }
}
