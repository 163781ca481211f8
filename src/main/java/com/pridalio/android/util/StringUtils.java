/*
 * Tests any CharSequence for null or empty; whitespace-only text counts as non-empty.
 */
package com.pridalio.android.util;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
