/*
 * Reads the installed app's version name from the package manager of the application singleton. If
 * the package lookup fails, it logs the error and returns "0.0.0" instead.
 */
package com.dorvitro.messenger.util.common;

import android.content.pm.PackageManager;

import com.dorvitro.messenger.DMApplication;
import com.pridalio.android.toastappbase.log.BaseLog;

public class AppInfoUtils {

    public static String getVersionName(){
        String versionName;
        try {
            // Flags 0 are enough here because only versionName is read.
            versionName = DMApplication.instance.getPackageManager().getPackageInfo(
                    DMApplication.instance.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            BaseLog.e("AppInfoUtils", e);
            versionName = "0.0.0";
        }
        return versionName;
    }
}
