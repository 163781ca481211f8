/*
 * Contract for an analytics backend: BaseAnalytics calls init, then forwards events, screen hits
 * and screen init times to every registered instance.
 */
package com.pridalio.android.toastappbase.analytics;

public interface Analytics {
    void init();

    void traceEvent(String category, String action, String label, String value,
                    int customDimensionIndex, int customMetricIndex);

    void traceScreenHit(String trackingId, String screenName);

    void traceScreenInitTime(String category, String screenName, long initTime);
}
