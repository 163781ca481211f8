/*
 * Reports the device model string the platform gives in Build.MODEL.
 */
package com.pridalio.android.device;

import android.os.Build;

public final class DeviceInfo {
    private DeviceInfo() {
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
