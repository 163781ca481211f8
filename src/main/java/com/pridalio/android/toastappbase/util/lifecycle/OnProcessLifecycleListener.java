/*
 * Notified when the whole process moves to the foreground or the background, with the activity and
 * the callback that caused it.
 */
package com.pridalio.android.toastappbase.util.lifecycle;

import android.app.Activity;

public interface OnProcessLifecycleListener {
    void onForeground(Activity activity, ActivityState state);

    void onBackground(Activity activity, ActivityState state);
}
