/*
 * Wraps one SharedPreferences file opened in private mode and offers string and int reads and
 * writes plus removal. Each put or remove opens its own editor and calls apply(), so every call is
 * a separate edit.
 */
package com.pridalio.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One private SharedPreferences file. Writes use apply(), so readers see them at once.
 */
public class PreferenceStore {
    private final SharedPreferences preferences;

    public PreferenceStore(Context context, String name) {
        // Within one process, getSharedPreferences returns the same instance for the same name, so
        // stores built with one name share their data.
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
