/*
 * A single enum instance listens to both activity lifecycle and memory-trim callbacks and keeps
 * one flag between them: the UI-hidden trim level sets it, and the next activity pause clears it.
 * The flag is volatile so readers on other threads see the latest value.
 */
package com.pridalio.android.toastappbase.launching;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Tells whether the app came back from the background: set when the whole UI is hidden, cleared
 * when the user leaves an activity again after the return.
 */
enum AppStateChecker implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {
    instance;

    private volatile boolean wasInBackground;

    public boolean wasInBackground() {
        return wasInBackground;
    }

    @Override
    public void onTrimMemory(int level) {
        // Only TRIM_MEMORY_UI_HIDDEN, sent when all of the app's UI goes out of view, sets the
        // flag; other trim levels leave it as it is.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            wasInBackground = true;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Any pause clears the flag, so after a return from the background it reads true only
        // until the user leaves the first activity.
        wasInBackground = false;
    }

    /**
     * The remaining callbacks are required by the two interfaces but play no part in the flag.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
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

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }
}
