package com.dorvitro.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * Applies the screen-capture policy to every activity of the application: an activity for which
 * the policy answers false gets FLAG_SECURE, so it can't be captured or shown in recents.
 */
public class ActivityObserver implements Application.ActivityLifecycleCallbacks {

    /**
     * Answers whether the given activity may be captured.
     */
    public interface CapturePolicy {
        boolean isCaptureAllowed(Activity activity);
    }

    private final CapturePolicy policy;

    private ActivityObserver(CapturePolicy policy) {
        this.policy = policy;
    }

    public static void observe(Application application, CapturePolicy policy) {
        application.registerActivityLifecycleCallbacks(new ActivityObserver(policy));
    }

    /**
     * Asked again on every create and resume, since the signed-in tenant, and so the answer, can
     * change while the process lives.
     */
    private void apply(Activity activity) {
        if (policy.isCaptureAllowed(activity)) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        apply(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        apply(activity);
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
}
