/*
 * Queued task that reports one screen's init time (end minus start, in milliseconds) to every
 * backend under a fixed category. setEndTime must be called before run; otherwise endTime stays 0
 * and the duration is negative.
 */
package com.pridalio.android.toastappbase.analytics;

import java.util.List;

class InitTimeTraceRunnable implements Runnable {
    private long endTime;
    private final long startTime;
    private final List<Analytics> analyticsList;
    private final String screenName;

    InitTimeTraceRunnable(long startTime, List<Analytics> analyticsList, String screenName) {
        this.startTime = startTime;
        this.analyticsList = analyticsList;
        this.screenName = screenName;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public void run() {
        long durationTime = endTime - startTime;
        // Holds the shared list's lock, so new registrations wait until the report finishes.
        synchronized (analyticsList) {
            for (Analytics analytics : analyticsList) {
                analytics.traceScreenInitTime(
                        "CATEGORY_SCREEN_INIT_TIME", screenName, durationTime);
            }
        }
    }
}
