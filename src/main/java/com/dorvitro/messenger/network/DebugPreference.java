/*
 * Keeps one debug flag in its own preference file, behind a single lazily created instance.
 */
package com.dorvitro.messenger.network;

public class DebugPreference extends BasePreference {

    private static DebugPreference instance;

    public static DebugPreference getInstance() {
        if (instance == null) {
            instance = new DebugPreference();
        }
        return instance;
    }

    private DebugPreference() {
        super("DebugPreferences");
    }

    public boolean isDebugMode() {
        return getBoolean("debug_mode", false);
    }

    /**
     * The flag can only be switched on, since no method here stores false.
     */
    public void enableDebugMode() {
        putBoolean("debug_mode", true);
    }
}
