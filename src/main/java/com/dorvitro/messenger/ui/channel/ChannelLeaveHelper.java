/*
 * Picks the leave dialog for a LeaveState and runs the caller's leave action only after the user
 * confirms. The direct-channel case needs one confirmation. The last-admin alert case needs two:
 * the alert, then the general leave prompt. The cannot-leave case only informs the user and never
 * runs the action. Any other state gets the general prompt. Every path that runs the action logs
 * the ChatLeave event first.
 */
package com.dorvitro.messenger.ui.channel;

import android.app.Activity;

import com.dorvitro.dialog.DialogFactory;
import com.dorvitro.messenger.AnalyticsHolder;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.analytics.EventChat;
import com.dorvitro.messenger.ui.channel.setting.LeaveState;

public class ChannelLeaveHelper {
    public static void showLeaveDialog(Activity activity, LeaveState leaveState, Runnable runnable) {
        // A null state must return here, because a switch on a null enum throws
        // NullPointerException; dialogs are also skipped for a missing or finishing activity.
        if(activity == null || activity.isFinishing() || leaveState == null) {
            return;
        }

        switch (leaveState) {
            case CAN_LEAVE_DIRECT_CHANNEL:
                DialogFactory.createTwoButtonDialog(activity,
                        activity.getString(android.R.string.dialog_alert_title),
                        activity.getString(R.string.alert_leave_direct_channel),
                        android.R.string.ok,
                        android.R.string.cancel)
                        .setConfirmListener(() -> runLeaveAction(runnable))
                        .show();
                break;
            // No confirm listener is set, so the runnable never runs for this state.
            case CAN_NOT_LEAVE:
                DialogFactory.createConfirmDialog(activity,
                        activity.getString(R.string.alert_unable_to_leave_because_of_last_admin),
                        null)
                        .show();
                break;
            // Confirming this alert does not leave yet: it opens the general leave prompt, and
            // that prompt's confirm runs the action.
            case CAN_LEAVE_WITH_ALERT:
                DialogFactory.createTwoButtonDialog(activity,
                        activity.getString(android.R.string.dialog_alert_title),
                        activity.getString(R.string.alert_last_admin_leave_when_admin_off),
                        android.R.string.ok,
                        android.R.string.cancel)
                        .setConfirmListener(() -> delegateLeaveConfirm(activity, runnable))
                        .show();
                break;
            default:
                showLeaveConfirm(activity, runnable);
                break;
        }
    }

    private static void runLeaveAction(Runnable runnable) {
        AnalyticsHolder.logEvent(EventChat.ChatLeave);
        // The event is logged before the action runs, so it is recorded even if the action throws.
        runnable.run();
    }

    private static void delegateLeaveConfirm(Activity activity, Runnable runnable) {
        showLeaveConfirm(activity, runnable);
    }

    private static void showLeaveConfirm(Activity activity, Runnable runnable) {
        DialogFactory.createTwoButtonDialog(activity,
                activity.getString(android.R.string.dialog_alert_title),
                activity.getString(R.string.alert_channel_leave),
                android.R.string.ok,
                android.R.string.cancel)
                .setConfirmListener(() -> runLeaveAfterConfirm(runnable))
                .show();
    }

    private static void runLeaveAfterConfirm(Runnable runnable) {
        AnalyticsHolder.logEvent(EventChat.ChatLeave);
        runnable.run();
    }
}
