/*
 * When run, sends one screen hit under the fixed category "CATEGORY_SCREEN_HIT" to each Analytics
 * in the shared list.
 */
package com.pridalio.android.toastappbase.analytics;

import java.util.List;

class ScreenHitTraceRunnable implements Runnable {
    private final List<Analytics> analyticsList;
    private final String screenName;

    ScreenHitTraceRunnable(List<Analytics> analyticsList, String screenName) {
        this.analyticsList = analyticsList;
        this.screenName = screenName;
    }

    @Override
    public void run() {
        // Locks the list itself, so code that changes the list under the same lock cannot alter it
        // during the loop.
        synchronized (analyticsList) {
            for (Analytics analytics : analyticsList) {
                analytics.traceScreenHit("CATEGORY_SCREEN_HIT", screenName);
            }
        }
    }
}
