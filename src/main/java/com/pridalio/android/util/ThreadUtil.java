/*
 * Forwards to ThreadUtils, so a call made on the main thread runs the runnable inline.
 */
package com.pridalio.android.util;

/**
 * Same as ThreadUtils.runOnUiThread.
 */
public final class ThreadUtil {
    private ThreadUtil() {
    }

    public static void runOnUiThread(Runnable runnable) {
        ThreadUtils.runOnUiThread(runnable);
    }
}
