package com.dorvitro.messenger.util.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dorvitro.messenger.DMApplication;

/**
 * Sets the unread count on the launcher icon. Android has no common badge API, so the count goes
 * out as the BADGE_COUNT_UPDATE broadcast that badge-capable launchers listen for, addressed to
 * the app's launcher activity. Launchers without badges ignore it.
 */
public class BadgeManager {

    private static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";
    private static final String EXTRA_BADGE_COUNT = "badge_count";
    private static final String EXTRA_PACKAGE_NAME = "badge_count_package_name";
    private static final String EXTRA_CLASS_NAME = "badge_count_class_name";

    private BadgeManager() {
    }

    /**
     * Callers clamp the count (0 clears the badge). Before the application has started, or when
     * the app has no launcher activity, nothing is sent.
     */
    public static void setBadgeCount(int count) {
        Context context = DMApplication.instance;
        if (context == null) {
            return;
        }
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName launcher = launchIntent == null ? null : launchIntent.getComponent();
        if (launcher == null) {
            return;
        }

        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra(EXTRA_BADGE_COUNT, Math.max(count, 0));
        intent.putExtra(EXTRA_PACKAGE_NAME, launcher.getPackageName());
        intent.putExtra(EXTRA_CLASS_NAME, launcher.getClassName());
        context.sendBroadcast(intent);
    }
}
