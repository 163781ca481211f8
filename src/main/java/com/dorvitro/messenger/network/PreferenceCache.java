/*
 * Keeps one SettingPreference per user id, plus a single DevicePreference and a single
 * OverlayPreference, each created on first request. The map and fields are static, so every
 * PreferenceCache instance shares them.
 */
package com.dorvitro.messenger.network;

import java.util.HashMap;
import java.util.Map;

public class PreferenceCache {
    private static final Map<String, SettingPreference> settingPreferences = new HashMap<>();
    private static DevicePreference devicePreference;
    private static OverlayPreference overlayPreference;

    /**
     * A repeated user id returns the same object, so each user's file gets its change listener
     * only once, and entries are never removed.
     */
    synchronized SettingPreference getSettingPreference(String userId) {
        if (!settingPreferences.containsKey(userId)) {
            settingPreferences.put(userId, new SettingPreference(userId));
        }
        return settingPreferences.get(userId);
    }

    synchronized DevicePreference getDevicePreference() {
        if (devicePreference == null) {
            devicePreference = new DevicePreference();
        }
        return devicePreference;
    }

    synchronized OverlayPreference getOverlayPreference() {
        if (overlayPreference == null) {
            overlayPreference = new OverlayPreference();
        }
        return overlayPreference;
    }
}
