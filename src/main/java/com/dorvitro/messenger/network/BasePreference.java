/*
 * Wraps one private SharedPreferences file, opened by name through the app-wide context, with
 * typed helpers that subclasses share.
 */
package com.dorvitro.messenger.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvitro.messenger.CommonGlobal;

class BasePreference {
    final SharedPreferences sharedPreferences;

    BasePreference(String name) {
        sharedPreferences = CommonGlobal.instance.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    void putString(String key, String value) {
        // apply() writes to disk in the background but updates the in-memory value at once, so a
        // read right afterwards sees the new value.
        sharedPreferences.edit().putString(key, value).apply();
    }

    void putBoolean(String key, boolean enable) {
        sharedPreferences.edit().putBoolean(key, enable).apply();
    }

    String getString(String key) {
        // A missing key reads as the empty string rather than null.
        return sharedPreferences.getString(key, "");
    }

    boolean getBoolean(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    boolean getBoolean(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }
}
