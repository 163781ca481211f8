/*
 * Writes push SDK messages to logcat at debug, info or error level, prefixing every tag, so a
 * caller's "Foo" becomes "ToastPush.Foo".
 */
package com.pridalio.android.push;

import android.util.Log;

/**
 * Logcat output of the push SDK, under a "ToastPush." tag prefix.
 */
public final class PushLog {
    private static final String TAG_PREFIX = "ToastPush.";

    private PushLog() {
    }

    public static void d(String tag, String message) {
        Log.d(TAG_PREFIX + tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(TAG_PREFIX + tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(TAG_PREFIX + tag, message);
    }

    /**
     * Log.e appends the throwable's stack trace to the message.
     */
    public static void e(String tag, String message, Throwable throwable) {
        Log.e(TAG_PREFIX + tag, message, throwable);
    }
}
