/*
 * Stores, for each SDK function name, the app version code and version name last recorded for that
 * function, in a preference store of its own. Keys are the function name with a prefix added, so
 * "init" maps to "app.version.code.init" and "app.version.name.init".
 */
package com.pridalio.android.audit;

import android.content.Context;

import com.pridalio.android.util.PreferenceStore;

class AuditPreferences {

    private final PreferenceStore preferences;

    AuditPreferences(Context context) {
        preferences = new PreferenceStore(context, "com.pridalio.Audit.Preferences");
    }

    void putVersionCode(String functionName, int versionCode) {
        String versionKey = versionCodeKey(functionName);
        preferences.putInt(versionKey, versionCode);
    }

    void putVersionName(String functionName, String versionName) {
        String versionKey = versionNameKey(functionName);
        preferences.putString(versionKey, versionName);
    }

    /**
     * Returns 0 when no code has been stored for the function, so any real version code counts as
     * a change.
     */
    int getVersionCode(String functionName) {
        String versionKey = versionCodeKey(functionName);
        return preferences.getInt(versionKey, 0);
    }

    /**
     * Returns null when nothing has been stored. SdkUsageAudit compares this value to the current
     * name with equalsIgnoreCase, which returns false for null.
     */
    String getVersionName(String functionName) {
        String versionKey = versionNameKey(functionName);
        return preferences.getString(versionKey, null);
    }

    private String versionCodeKey(String functionName) {
        return "app.version.code." + functionName;
    }

    private String versionNameKey(String functionName) {
        return "app.version.name." + functionName;
    }

}
