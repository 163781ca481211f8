package com.pridalio.android;

import android.util.Log;

/**
 * Logcat output of the SDK's own workings, under a "Pridalio." tag prefix.
 */
public final class InternalLogger {
    private static final String TAG_PREFIX = "Pridalio.";

    private InternalLogger() {
    }

    public static void d(String tag, String message) {
        Log.d(TAG_PREFIX + tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(TAG_PREFIX + tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(TAG_PREFIX + tag, message, throwable);
    }
}
