/*
 * Enum singleton that sends analytics to every registered Analytics backend and drives screen
 * tracing from activity lifecycle callbacks. Once init registers the callbacks, each activity
 * creation initializes all backends and records a start time. Each start sends a screen hit unless
 * it repeats the last one. Each resume turns the matching start time into an init-time report.
 * Hits and reports run in order on one background thread, traceEvent calls backends on the
 * caller's thread, and every pass over the backend list holds the list's own lock.
 */
package com.pridalio.android.toastappbase.analytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings("unused")
public enum BaseAnalytics {
    instance;

    private boolean debuggable;

    /**
     * Name of the last screen hit sent; it starts empty so the first traced activity produces a
     * hit.
     */
    private String lastScreenName = "";

    private final List<Analytics> analyticsList = new ArrayList<>();
    private final Set<Class<? extends Activity>> excludeScreenTraceSet = new HashSet<>();
    private final Map<Class<? extends Activity>, String> screenNameMap = new HashMap<>();
    /**
     * Pending init-time traces keyed by screen name, filled on create and emptied on the first
     * resume; two classes mapped to the same name share one slot, so the later create replaces the
     * earlier start time.
     */
    private final Map<String, InitTimeTraceRunnable> initTimeTraceRunnableMap = new HashMap<>();
    /**
     * A single worker thread, so screen hits and init-time reports reach backends in the order
     * they were queued.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    private boolean traceDefaultEvent = true;

    private final Application.ActivityLifecycleCallbacks activityLifecycleCallbacks =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    // Runs init on every backend each time any activity is created, not once per
                    // app.
                    initAnalytics();
                    // The start time is recorded even when default tracing is off; then no resume
                    // removes the entry, and the next creation of the same screen overwrites it.
                    startInitTimeTrace(activity);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    if (traceDefaultEvent) {
                        traceScreenHit(activity);
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    if (traceDefaultEvent) {
                        // Only the first resume after a creation finds an entry, so later resumes
                        // report nothing. Example: created at 1000 ms and resumed at 1250 ms
                        // reports 250.
                        finishInitTimeTrace(activity);
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            };

    BaseAnalytics() {
    }

    public void addAnalytics(Analytics analytics) {
        // Locks the same list that the runnables and traceEvent iterate, so adding a backend waits
        // for any iteration in progress.
        synchronized (analyticsList) {
            analyticsList.add(analytics);
        }
    }

    public void addExcludeScreenTrace(Set<Class<? extends Activity>> excludeScreenTraceSet) {
        this.excludeScreenTraceSet.addAll(excludeScreenTraceSet);
    }

    public void addScreenNamesForTrace(Map<Class<? extends Activity>, String> screenNameMap) {
        this.screenNameMap.putAll(screenNameMap);
    }

    private String getScreenName(Class<? extends Activity> cls) {
        // Falls back to the class's simple name when no display name was registered.
        return screenNameMap.containsKey(cls) ?
                screenNameMap.get(cls) :
                cls.getSimpleName();
    }

    private void initAnalytics() {
        synchronized (analyticsList) {
            for (Analytics analytics : analyticsList) {
                analytics.init();
            }
        }
    }

    public void init(Application app, String appVersion, String osVersion, boolean debuggable) {
        // Shorthand that passes debug false and no debug key.
        init(app, appVersion, osVersion, debuggable, false, null);
    }

    public void init(Application app,
                     String appVersion,
                     String osVersion,
                     boolean debuggable, boolean debug, String debugKey) {
        this.debuggable = debuggable;

        // Tracing starts only after this registration, so an activity created earlier gets no
        // init-time trace.
        app.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    private void startInitTimeTrace(Activity activity) {
        // Excluded activities get neither an init-time entry nor a screen hit.
        if (excludeScreenTraceSet.contains(activity.getClass())) {
            BaseLog.i("This activity [" + activity.getClass().getSimpleName()
                    + "] is excluded in screen init time tracing.");
            return;
        }

        String screenName = getScreenName(activity.getClass());
        initTimeTraceRunnableMap.put(screenName,
                new InitTimeTraceRunnable(System.currentTimeMillis(), analyticsList, screenName));
    }

    private void finishInitTimeTrace(Activity activity) {
        String screenName = getScreenName(activity.getClass());
        InitTimeTraceRunnable runnable = initTimeTraceRunnableMap.remove(screenName);
        if (runnable != null) {
            runnable.setEndTime(System.currentTimeMillis());
            executorService.execute(runnable);
        }
    }

    private void traceScreenHit(Activity activity) {
        if (excludeScreenTraceSet.contains(activity.getClass())) {
            BaseLog.i("This activity [" + activity.getClass().getSimpleName()
                    + "] is excluded in screen hit tracing.");
            return;
        }

        String screenName = getScreenName(activity.getClass());
        // Suppresses back-to-back hits for one name, for example returning to a screen with no
        // other traced screen started in between; excluded activities never update lastScreenName.
        if (screenName.equals(lastScreenName)) {
            return;
        }

        lastScreenName = screenName;
        executorService.execute(new ScreenHitTraceRunnable(analyticsList, screenName));
    }

    public boolean traceEvent(String category, String action, String label, String value) {
        // Passes 0 for both custom indices.
        return traceEvent(category, action, label, value, 0, 0);
    }

    public boolean traceEvent(String category, String action, String label, String value,
                              int customDimensionIndex, int customMetricIndex) {
        // Backends run on the caller's thread while the list lock is held; the method returns true
        // whenever no backend throws.
        synchronized (analyticsList) {
            for (Analytics analytics : analyticsList) {
                analytics.traceEvent(category, action, label, value,
                        customDimensionIndex, customMetricIndex);
            }
        }
        return true;
    }

    public void turnOffDefaultTrace() {
        // Stops lifecycle screen hits and init-time reports; nothing here turns them back on, and
        // explicit traceEvent calls are unaffected.
        traceDefaultEvent = false;
    }
}
