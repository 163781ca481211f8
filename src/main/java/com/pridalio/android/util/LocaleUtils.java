package com.pridalio.android.util;

import java.util.Locale;

public final class LocaleUtils {
    private LocaleUtils() {
    }

    /**
     * The country of the default locale, e.g. "KR"; may be empty.
     */
    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }
}
