package com.dorvitro.messenger.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.dorvitro.messenger.AnalyticsHolder;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.analytics.EventLaunching;
import com.dorvitro.messenger.util.common.PlayStoreUtil;
import com.dorvitro.messenger.util.common.StringUtils;
import com.pridalio.android.toastappbase.launching.BaseLaunching;
import com.pridalio.android.toastappbase.launching.BaseLaunchingInfo;
import com.pridalio.android.toastappbase.launching.BaseLaunchingResult;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.io.File;

/**
 * Shows update and notice dialogs driven by the launching remote config. The shown flags belong to
 * the instance, so reuse one AppUpdater across checks to keep dialogs from stacking.
 */
public final class AppUpdater {

    private boolean forcedDialogShown = false;
    private boolean optionalDialogShown = false;
    private boolean maintenanceDialogShown = false;

    /**
     * Starts the system installer for a local APK. Returns false after showing a toast when no
     * activity can handle the install intent.
     */
    public static boolean installApk(final Activity context, String apkPath) {
        if (apkPath.substring(0, 7).matches("file://"))
            apkPath = apkPath.substring(7);

        final Intent installIntent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        File apkFile = new File(apkPath);
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {
            // The authority must match the FileProvider declared in the manifest, and the file
            // must lie under one of its configured paths.
            uri = FileProvider.getUriForFile(context, "com.dorvitro.messenger.fileprovider", apkFile);
            installIntent.setAction(Intent.ACTION_INSTALL_PACKAGE);
            // setFlags replaces any earlier flags. Without the read grant the installer cannot
            // open the content URI.
            installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            installIntent.setData(uri);
        } else {
            uri = Uri.fromFile(apkFile);
            installIntent.setAction(Intent.ACTION_VIEW);
            // Older installers resolve by MIME type, so the data and the APK type are set
            // together.
            installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
        }
        try {
            context.startActivity(installIntent);
            return true;
        } catch (ActivityNotFoundException anpe) {
            Toast.makeText(context, R.string.alert_app_not_found, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Check if the app is in need of update.
     * If an update is needed, this method opens a dialog
     * that directs to the store.
     * Note that the timing that this method's UpdateCallback is called is quite indeterminate.
     *
     * @param activity Activity containing an alert context
     * @param callback the method which has to be called when the user
     *                 decided to continue with the application.
     */
    public void checkForUpdate(final Activity activity, final UpdateCallback callback) {
        final BaseLaunchingInfo info = BaseLaunching.getRemoteConfig().getBaseLaunchingInfo();
        BaseLaunchingResult result = BaseLaunching.instance.checkUpdate();

        // With no launching info there is nothing to compare against, so the app proceeds. The
        // callback must be non-null here, unlike in the dialog listeners.
        if (info == null) {
            callback.onNoUpdate();
            return;
        }

        // A notice or maintenance message takes precedence over any update result.
        if (result.hasNotice()) {
            showMaintenanceDialog(
                    activity,
                    info.getNotice().getLocalizedMessage(activity),
                    info.getNotice().getLocalizedUrl(activity),
                    info.getNotice().isMaintaining(),
                    callback);

            return;
        }

        switch (result) {
            case Required:
                showForcedUpdateDialog(activity, info, callback);
                break;

            case Recommended:
                showOptionalUpdateDialog(activity, info, callback);
                break;

            // Any result other than Required or Recommended counts as no update.
            default:
                callback.onNoUpdate();
                break;
        }
    }

    /**
     * This method displays a dialog when the app is in need of update.
     * The app will not be able to proceed without a successful update.
     */
    private void showForcedUpdateDialog(final Activity activity, final BaseLaunchingInfo info, final UpdateCallback callback) {
        final String latestVersion = info.getLatestVersion();
        final String updateUrl = info.getUpdateUrl();
        final String updateUrlForChina = info.getUpdateUrlForChina();

        // Keeps a second forced dialog from stacking on an open one. The dismiss listener clears
        // the flag.
        if (forcedDialogShown) {
            return;
        }
        forcedDialogShown = true;

        // The dialog is not cancelable and has no negative button, so the update button is the
        // only way out.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_update_dialog_force_update_title)
                .setMessage(R.string.app_update_dialog_force_update_message)
                .setPositiveButton(R.string.app_update_dialog_update_now, (dialog, which) -> {
                    AnalyticsHolder.logEvent(EventLaunching.LaunchingForcedUpdateOpenAppStore);
                    // Without the Play Store, the caller gets the latest version and the China URL
                    // to handle the update itself, with forced set to true.
                    if (PlayStoreUtil.isPlayStoreInstalled(activity)) {
                        openStore(activity, updateUrl);
                    } else if (callback != null) {
                        callback.onOpenStoreFailed(latestVersion, updateUrlForChina, true);
                    }
                })
                .setOnDismissListener(dialog -> forcedDialogShown = false)
                .setCancelable(false)
                .show();

        AnalyticsHolder.logEvent(EventLaunching.LaunchingForcedUpdatePopup);
    }

    /**
     * This method opens the store page for the specified uri.
     * If there is no way to open the store page for the uri,
     * then play store or web page will be opened as fallback
     * and finish the activity.
     */
    public void openStore(Activity activity, String updateUrl) {
        // Tries the given URL, then the market scheme, then the Play web page. The activity
        // finishes in every case, even when the last start throws.
        try {
            activity.startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)));
        } catch (ActivityNotFoundException anpe) {
            try {
                activity.startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dorvitro.messenger")));
            } catch (Exception e) {
                activity.startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.dorvitro.messenger")));
            }
        } finally {
            activity.finish();
        }
    }

    /**
     * This method displays a dialog when the app has new update available.
     * The app can still be used by the user without update.
     *
     * @param activity context for building dialog
     * @param info     update information
     * @param callback receives the result of the dialog
     */
    private void showOptionalUpdateDialog(final Activity activity, final BaseLaunchingInfo info, final UpdateCallback callback) {
        final String latestVersion = info.getLatestVersion();
        final String updateUrl = info.getUpdateUrl();
        final String updateUrlForChina = info.getUpdateUrlForChina();

        // Uses the same one-at-a-time guard as the forced dialog.
        if (optionalDialogShown) {
            return;
        }
        optionalDialogShown = true;

        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_update_dialog_optional_update_title)
                .setMessage(R.string.app_update_dialog_optional_update_message)
                .setPositiveButton(R.string.app_update_dialog_update_now, (dialog, which) -> {
                    AnalyticsHolder.logEvent(EventLaunching.LaunchingOptionalUpdateOpenAppStore);
                    if (PlayStoreUtil.isPlayStoreInstalled(activity)) {
                        openStore(activity, updateUrl);
                    } else if (callback != null) {
                        callback.onOpenStoreFailed(latestVersion, updateUrlForChina, false);
                    }
                })
                .setNegativeButton(R.string.app_update_dialog_update_later, (dialog, which) -> {
                    AnalyticsHolder.logEvent(EventLaunching.LaunchingOptionalUpdatePostpone);
                    // The postponement is recorded before the caller is told to proceed.
                    BaseLaunching.instance.postpone(info);
                    if (callback != null) {
                        callback.onNoUpdate();
                    }
                })
                .setOnDismissListener(dialog -> optionalDialogShown = false)
                .setCancelable(true)
                .setOnCancelListener(dialog -> {
                    if (callback != null) {
                        callback.onNoUpdate();
                    }
                })
                .show();

        AnalyticsHolder.logEvent(EventLaunching.LaunchingOptionalUpdatePopup);
    }

    /**
     * This method displays a dialog when the app has a notice or is in maintenance.
     *
     * @param activity    context for building dialog
     * @param message     message to be displayed
     * @param url         redirecting url
     * @param maintaining whether the activity is finished when the dialog is closed
     * @param callback    receives the result of the dialog
     */
    private void showMaintenanceDialog(
            final Activity activity,
            String message,
            final String url,
            final boolean maintaining,
            final UpdateCallback callback) {

        // This flag is never cleared, so each AppUpdater shows the maintenance dialog at most
        // once.
        if (maintenanceDialogShown) {
            return;
        }
        maintenanceDialogShown = true;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message);

        if (StringUtils.isNotEmpty(url)) {
            // Opening the detail URL always finishes the activity, even when no app can open it.
            builder.setPositiveButton(R.string.dialog_label_show_detail, (dialog, which) -> {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException anpe) {
                    BaseLog.w("anpe is occurred. url : " + url);
                } finally {
                    activity.finish();
                }
            })
                    .setNegativeButton(R.string.dialog_label_ok, (dialog, which) -> {
                        // During maintenance the activity closes, while a plain notice lets the
                        // app continue.
                        if (maintaining) {
                            activity.finish();
                        } else if (callback != null) {
                            callback.onContinue();
                        }
                    });
        } else {
            builder.setPositiveButton(R.string.dialog_label_ok, (dialog, which) -> {
                if (maintaining) {
                    activity.finish();
                } else if (callback != null) {
                    callback.onContinue();
                }
            });
        }

        // The dialog is not cancelable, so the user must pick a button.
        builder.setCancelable(false);
        builder.create().show();
        AnalyticsHolder.logEvent(EventLaunching.LaunchingMaintainingPopup);
    }

    public interface UpdateCallback {
        /**
         * This method is called when it is safe to continue with the app.
         */
        public void onContinue();

        /**
         * Called when no update applies, or when the user postpones or cancels the optional
         * dialog.
         */
        public void onNoUpdate();

        /**
         * Called instead of opening the store when the Play Store is not installed. forced tells
         * which dialog triggered it.
         */
        void onOpenStoreFailed(String latestVersion, String updateUrlForChina, boolean forced);
    }
}
