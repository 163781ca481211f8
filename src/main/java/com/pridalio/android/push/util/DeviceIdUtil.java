/*
 * Returns the device ID stored in PushPreferences, or on first use gets one from DeviceIdProvider
 * and stores it; synchronization keeps concurrent first calls from creating two different IDs.
 */
package com.pridalio.android.push.util;

import android.content.Context;

import com.pridalio.android.DeviceIdProvider;
import com.pridalio.android.push.preferences.PushPreferences;

public class DeviceIdUtil {
    public synchronized static String getOrCreateDeviceId(Context context) {
        PushPreferences preferences = PushPreferences.getInstance(context);

        String deviceId = preferences.getDeviceId();

        if (deviceId == null) {
            deviceId = DeviceIdProvider.getInstance().getDeviceId(context);
            preferences.setDeviceId(deviceId);
        }
        return deviceId;
    }
}
