/*
 * Stores per-tenant push state (token, sent flag and language) in a preferences file whose name
 * ends with the tenant id. The Preferences object for each tenant is cached in a static map, so
 * each tenant's file is looked up once per process.
 */
package com.dorvitro.messenger.push.registration;

import com.pridalio.android.toastappbase.preference.BasePreferences;
import com.pridalio.android.toastappbase.preference.Preferences;

import java.util.HashMap;
import java.util.Map;

class PushTokenStore {

    /**
     * Entries are never removed; a tenant's Preferences is resolved at most once.
     */
    private static final Map<String, Preferences> tokenPreferences = new HashMap<>();

    private static Preferences getPreferences(String tenantId) {
        if (!tokenPreferences.containsKey(tenantId)) {
            // Example: tenant "t1" maps to "com.dorvitro.messengerserverRealpush_token_pref_t1".
            // Changing any part of the name leaves previously stored values unread.
            String name = "com.dorvitro.messenger"
                    + "server"
                    + "Real"
                    + "push_token_pref_" + tenantId;

            // HashMap accepts a null key, and string concatenation turns a null tenant id into the
            // suffix "null".
            tokenPreferences.put(tenantId, BasePreferences.get(name));
        }

        return tokenPreferences.get(tenantId);
    }

    public static void saveToken(String tenantId, String content) {
        Preferences preferences = getPreferences(tenantId);
        // Each setter writes one fixed key in the tenant's file, replacing the earlier value.
        preferences.putString("token", content);
    }

    public static void saveSentFlag(String tenantId, boolean flag) {
        Preferences preferences = getPreferences(tenantId);
        preferences.putBoolean("sent", flag);
    }

    public static void saveLanguage(String tenantId, String content) {
        Preferences preferences = getPreferences(tenantId);
        preferences.putString("language", content);
    }
}
