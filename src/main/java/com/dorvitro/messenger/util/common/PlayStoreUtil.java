/*
 * Reports whether the com.android.vending package is installed by asking the PackageManager for
 * its info. A missing package yields false.
 */
package com.dorvitro.messenger.util.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class PlayStoreUtil {
    public static boolean isPlayStoreInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        try{
            return pm.getPackageInfo("com.android.vending", PackageManager.GET_SIGNATURES) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
