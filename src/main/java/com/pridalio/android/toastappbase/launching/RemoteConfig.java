/*
 * Contract for fetching remote configuration asynchronously as a Completable, exposing the
 * launching info and typed values by key.
 */
package com.pridalio.android.toastappbase.launching;

import java.util.Map;

public interface RemoteConfig {
    io.reactivex.Completable fetch();

    BaseLaunchingInfo getBaseLaunchingInfo();

    void reset();

    void setDefaults(Map<String, Object> map);

    String getString(String key);

    long getLong(String key);

    double getDouble(String key);

    boolean getBoolean(String key);
}
