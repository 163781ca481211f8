package com.dorvitro.messenger.util.ui;

import android.app.Activity;
import android.content.Intent;

/**
 * Builds the intents that start the launcher or login screen by implicit action.
 */
public class LauncherIntents {

    /**
     * Activities are resolved by these action strings, so they must match the target intent
     * filters. The extras travel under these exact keys.
     */
    private static final String ACTION_LAUNCHER = "com.dorvitro.messenger.action.LAUNCHER";
    private static final String ACTION_LOGIN_NEW = "com.dorvitro.messenger.action.LOGIN_NEW";
    private static final String EXTRA_TENANT_ID = "EXTRA_TENANT_ID";
    private static final String EXTRA_SHARE_ACTION = "EXTRA_SHARE_ACTION";
    private static final String EXTRA_SHARE_DATA = "EXTRA_SHARE_DATA";
    private static final String EXTRA_SHARE_TYPE = "EXTRA_SHARE_TYPE";
    private static final String EXTRA_ADD_ACCOUNT = "extraAddAccount";
    private static final String EXTRA_SHOW_ACCOUNT_SELECT_FRAGMENT = "extra_show_account_select_fragment";

    /**
     * Starts the launcher and finishes the given activity.
     */
    public static void launchApp(Activity activity) {
        Intent intent = new Intent(ACTION_LAUNCHER);
        activity.startActivity(intent);
        // Finished after starting, so the current screen is not left behind the launcher.
        activity.finish();
    }

    /**
     * Starts the launcher with the given tenant id and finishes the given activity.
     */
    public static void launchWithTenant(Activity activity, String tenantId) {
        Intent intent = new Intent(ACTION_LAUNCHER);
        intent.putExtra(EXTRA_TENANT_ID, tenantId);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Starts the launcher in a new, cleared task.
     */
    public static void launchNewTask(Activity activity) {
        Intent intent = new Intent(ACTION_LAUNCHER);
        // CLEAR_TASK only takes effect together with NEW_TASK. It removes the existing task, so
        // the caller is not finished explicitly.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * Starts the launcher with the extras of a share intent and finishes the given activity.
     */
    public static void launchWithShareIntent(Activity activity, Intent shareIntent) {
        Intent intent = new Intent(ACTION_LAUNCHER);
        // All share extras are copied first. Action, data and type are added as extras because
        // putExtras does not carry them.
        intent.putExtras(shareIntent);
        intent.putExtra(EXTRA_SHARE_ACTION, shareIntent.getAction());
        // Data is stored as its string form and omitted when absent. The type extra may be null.
        if (null != shareIntent.getData()) {
            intent.putExtra(EXTRA_SHARE_DATA, shareIntent.getData().toString());
        }
        intent.putExtra(EXTRA_SHARE_TYPE, shareIntent.getType());
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Creates the intent that opens the login screen.
     */
    public static Intent createLoginIntent(boolean isAddAccountCase, boolean showAccountSelectScreenOnError) {
        Intent intent = new Intent(ACTION_LOGIN_NEW);
        // Implicit startActivity only resolves activities whose filter includes CATEGORY_DEFAULT.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_ADD_ACCOUNT, isAddAccountCase);
        intent.putExtra(EXTRA_SHOW_ACCOUNT_SELECT_FRAGMENT, showAccountSelectScreenOnError);
        return intent;
    }
}
