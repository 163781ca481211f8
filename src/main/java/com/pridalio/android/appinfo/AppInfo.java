package com.pridalio.android.appinfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 현재 앱과 관련된 정보를 제공합니다.
 */
public final class AppInfo {
    /**
     * 패키지 이름을 가져옵니다.
     *
     * @param context 컨텍스트 참조
     * @return 패키지 이름
     */
    public static String getPackageName(Context context) {
        // The result is passed to the package manager by the lookups below, so every method here
        // describes the running app itself.
        return context.getPackageName();
    }

    /**
     * 앱이름을 가져옵니다.
     *
     * @param context 컨텍스트 참조
     * @return 앱이름
     */
    public static String getAppName(Context context) {
        // A null here means the package manager did not find this package, and the name is then
        // returned as null.
        final ApplicationInfo applicationInfo = getApplicationInfo(context);
        if (applicationInfo == null) {
            return null;
        }

        return (String) context.getPackageManager().getApplicationLabel(applicationInfo);
    }

    /**
     * 버전 이름을 가져옵니다.
     *
     * @param context 컨텍스트 참조
     * @return 버전 이름
     */
    public static String getVersionName(Context context) {
        final PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo == null) {
            return null;
        }

        return packageInfo.versionName;
    }

    /**
     * 버전 코드를 가져옵니다.
     *
     * @param context 컨텍스트 참조
     * @return 버전 코드
     */
    public static int getVersionCode(Context context) {
        final PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo == null) {
            // 0 means the version could not be read, not a real version code.
            return 0;
        }

        return packageInfo.versionCode;
    }

    /**
     * 패키지 정보를 가져옵니다.
     *
     * @param context 컨텍스트 참조
     * @return 패키지 정보
     */
    public static PackageInfo getPackageInfo(Context context) {
        String packageName = getPackageName(context);
        try {
            // GET_SIGNATURES also loads signing data into the result. The version name and code
            // getters share this single lookup.
            return context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // The error is printed and turned into null, so callers must handle a missing result.
            return null;
        }
    }

    /**
     * 앱 정보를 가져옵니다.
     *
     * @param context 컨텍스트 참조
     * @return 앱 정보
     */
    private static ApplicationInfo getApplicationInfo(Context context) {
        String packageName = getPackageName(context);
        try {
            // Flag 0 asks only for the base application info.
            return context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
