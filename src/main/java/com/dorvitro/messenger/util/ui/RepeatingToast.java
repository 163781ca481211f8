package com.dorvitro.messenger.util.ui;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Re-shows a long toast every 3000 ms on the activity's main looper. It stops once cancelled or
 * when the activity is gone or finishing.
 */
public class RepeatingToast {
    /**
     * A weak reference, so a pending repeat does not keep the activity alive.
     */
    private final WeakReference<Activity> activityRef;
    private final Handler handler;
    private final int messageResId;
    private final int displayDuration = 3000;
    private List<Toast> toasts;
    private boolean cancelled;

    /**
     * @param activity Activity of which to control UI-thread
     * @param message The message to display
     */
    public RepeatingToast(Activity activity, int message) {
        toasts = new ArrayList<Toast>();
        cancelled = false;
        handler = new Handler(activity.getMainLooper());
        messageResId = message;
        activityRef = new WeakReference<Activity>(activity);
    }

    /**
     * Show toast every 3000 milliseconds until {@link #cancel()} is called (on UI thread)
     * @return this instance
     */
    public RepeatingToast show() {
        final Activity activity = activityRef.get();
        if (cancelled || activity == null || activity.isFinishing() || activity.isDestroyed()) {
            cancel();
        } else {
            final Toast toast = Toast.makeText(activity.getApplicationContext(), messageResId, Toast.LENGTH_LONG);
            toast.show();
            // Recent toasts are kept so that cancel() can dismiss any still on screen.
            if (toasts.size() > 1) {
                toasts.remove(0);
            }
            toasts.add(toast);

            handler.postDelayed(() -> repeat(), displayDuration);
        }
        return this;
    }

    private void repeat() {
        show();
    }

    /**
     * Cancel the repeating toast (on UI thread)
     */
    public void cancel() {
        // The pending callback is not removed. Its next show() sees this flag and stops.
        cancelled = true;
        for (Toast toast: toasts) {
            toast.cancel();
        }
    }
}
