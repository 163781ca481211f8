/*
 * Base for launchable actions: a subclass builds the intent, and start reports whether an activity
 * accepted it.
 */
package com.dorvitro.messenger.ui.intent;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

public abstract class ActivityAction {
    protected abstract Intent createIntent();

    public boolean start(Activity activity) {
        boolean handled = false;
        // Only ActivityNotFoundException is caught and reported as false; any other exception from
        // startActivity propagates.
        try {
            activity.startActivity(createIntent());
            handled = true;
        } catch (ActivityNotFoundException e) {
            // ignore this.
        }
        return handled;
    }
}
