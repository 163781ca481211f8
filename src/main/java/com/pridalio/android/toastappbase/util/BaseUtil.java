/*
 * Provides static helpers for app metadata: an advertising id fetched off the main thread and
 * cached in preferences, the installer package name, and the version name. getAdId starts an
 * AsyncTask whose background step reads the cached id or queries Google Play services, stores the
 * result, and hands it to the listener in onPostExecute. The other two helpers return a default
 * when the package manager gives nothing usable.
 */
package com.pridalio.android.toastappbase.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.pridalio.android.toastappbase.log.BaseLog;
import com.pridalio.android.toastappbase.preference.BasePreferences;
import com.pridalio.android.toastappbase.preference.Preferences;

import java.io.IOException;
import java.util.UUID;

public class BaseUtil {

    public interface OnAdIdListener {
        void onAdId(String adId);
    }

    /**
     * Returns at once, and the listener is called later with the id, which is null if the lookup
     * failed. The thread-pool executor lets this task run alongside other AsyncTasks instead of
     * queuing behind them on the default serial executor.
     */
    public static void getAdId(Context context, final OnAdIdListener listener) {
        AdIdTask task = new AdIdTask(context, listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class AdIdTask extends AsyncTask<Void, Void, String> {
        private final Context context;
        private final Preferences preferences;
        private final OnAdIdListener listener;

        AdIdTask(Context context, OnAdIdListener listener) {
            this.context = context;
            this.listener = listener;
            this.preferences = BasePreferences.get("PrefName.googleAppIdTask");
        }

        @Override
        protected String doInBackground(Void... voids) {
            // A stored id skips the Play services query, so later calls return the same value that
            // was cached.
            String adId = preferences.getString("PrefKey.googleAppIdTask.adId", null);

            if (adId == null) {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    // If Play services gives no info object, a random UUID is used instead and is
                    // cached like a real id.
                    adId = adInfo != null ? adInfo.getId() : UUID.randomUUID().toString();

                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                    BaseLog.e("IllegalStateException");

                } catch (GooglePlayServicesRepairableException ex) {
                    ex.printStackTrace();
                    BaseLog.e("GooglePlayServicesRepairableException");

                } catch (IOException ex) {
                    ex.printStackTrace();
                    BaseLog.e("IOException");

                } catch (GooglePlayServicesNotAvailableException ex) {
                    ex.printStackTrace();
                    BaseLog.e("GooglePlayServicesNotAvailableException");

                } catch (Exception ex) {
                    ex.printStackTrace();
                    BaseLog.e(ex);
                }

                // This runs after success and failure alike, because each catch above only logs; a
                // failed lookup therefore writes null under this key.
                preferences.putString("PrefKey.googleAppIdTask.adId", adId);
            }

            return adId;
        }

        @Override
        protected void onPostExecute(String adId) {
            // AsyncTask calls onPostExecute on the main thread, so the listener runs there.
            notifyAdId(adId);
        }

        protected void notifyAdId(String adId) {
            listener.onAdId(adId);
        }
    }

    /**
     * Returns an empty string rather than null when app is null, has no package manager, or the
     * installer is null or empty, so callers need no null check.
     */
    public static String getApplicationInstallerPackageName(Application app) {
        String result = "";

        if (app != null && app.getPackageManager() != null) {
            PackageManager pm = app.getPackageManager();
            if (pm != null) {
                String installer = pm.getInstallerPackageName(app.getPackageName());
                if (!TextUtils.isEmpty(installer)) {
                    result = installer;
                }
            }
        }

        return result;
    }

    /**
     * Falls back to "1.0.0" when context is null or the lookup throws NameNotFoundException;
     * otherwise it returns the package's versionName unchanged.
     */
    public static String getApplicationVersionName(Context context) {
        String versionName = "1.0.0";

        if (context != null) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException ex) {
                ex.printStackTrace();
                BaseLog.e(ex);
            }
            if (packageInfo != null) {
                versionName = packageInfo.versionName;
            }
        }

        return versionName;
    }
}
