/*
 * Static entry point that hands out the cached preference objects. init must run before
 * getCurrentSettingPreference, which asks the login repository's session for its key value to pick
 * that user's settings.
 */
package com.dorvitro.messenger.network;

import com.dorvitro.account.LoginRepository;

public class PreferenceProvider {
    private static LoginRepository accountManager;
    private static final PreferenceCache preferenceCache = new PreferenceCache();

    public static void init(LoginRepository accountManager) {
        PreferenceProvider.accountManager = accountManager;
    }

    public static SettingPreference getCurrentSettingPreference() {
        // If init has not run, accountManager is still null and this line throws a
        // NullPointerException.
        final String userId = accountManager.getSession().getKeyValue();
        return getSettingPreference(userId);
    }

    public static SettingPreference getSettingPreference(String userId) {
        return preferenceCache.getSettingPreference(userId);
    }

    public static DevicePreference getDevicePreference() {
        return preferenceCache.getDevicePreference();
    }

    public static OverlayPreference getOverlayPreference() {
        return preferenceCache.getOverlayPreference();
    }
}
