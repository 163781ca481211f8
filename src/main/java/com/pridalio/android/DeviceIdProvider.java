/*
 * Singleton that hands device id requests on to IdentifierProvider, so callers get ANDROID_ID or
 * its stored random replacement.
 */
package com.pridalio.android;

import android.content.Context;

/**
 * Device id as IdentifierProvider gives it.
 */
public final class DeviceIdProvider {
    private static final DeviceIdProvider instance = new DeviceIdProvider();

    private DeviceIdProvider() {
    }

    public static DeviceIdProvider getInstance() {
        return instance;
    }

    public String getDeviceId(Context context) {
        return IdentifierProvider.getInstance().getDeviceId(context);
    }
}
