package com.pridalio.android.toastappbase.preference;

import io.reactivex.Observable;

/**
 * A named key-value store from BasePreferences. Writes are visible to readers at once and reach
 * disk asynchronously.
 */
public interface Preferences {
    String getString(String key, String defaultValue);

    /**
     * Emits the current value ("" when absent) on subscription, then the value after each change
     * of the key, on the thread that made the change.
     */
    Observable<String> getString(String key);

    int getInt(String key, int defaultValue);

    long getLong(String key, long defaultValue);

    float getFloat(String key, float defaultValue);

    boolean getBoolean(String key, boolean defaultValue);

    void putString(String key, String value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putBoolean(String key, boolean value);

    /**
     * Removes every key of this store.
     */
    void clear();
}
