/*
 * Builds a crash dump as text: a block of build properties and device status lines, followed by
 * the throwable's stack trace, returned as bytes.
 */
package com.pridalio.android.crash;

import android.os.Build;
import android.util.Log;

public class DeviceInfoFormatter implements ErrorFormatter {
    private final DeviceStatusProvider deviceStatus;

    public DeviceInfoFormatter(DeviceStatusProvider deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    @Override
    public byte[] format(Throwable error) {
        StringBuilder sb = new StringBuilder();
        // Device info comes first, so the stack trace always follows the last status line.
        sb.append(buildDeviceInfo()).append(Log.getStackTraceString(error));
        // getBytes without an argument encodes with the platform's default charset.
        return sb.toString().getBytes();
    }

    /**
     * Each line is a label and a Build value ending in a newline. After them comes one line from
     * each status provider method, in the order runtime memory, memory, debug memory, disk and
     * display.
     */
    private String buildDeviceInfo() {
        StringBuilder sb = new StringBuilder();
        sb
                .append("Product: ").append(Build.PRODUCT).append("\n")
                .append("CPU_ABI: ").append(Build.CPU_ABI).append("\n")
                .append("TAGS: ").append(Build.TAGS).append("\n")
                .append("VERSION_CODES.BASE: ").append(1).append("\n")
                .append("MODEL: ").append(Build.MODEL).append("\n")
                .append("SDK: ").append(Build.VERSION.SDK_INT).append("\n")
                .append("VERSION.RELEASE: ").append(Build.VERSION.RELEASE).append("\n")
                .append("DEVICE: ").append(Build.DEVICE).append("\n")
                .append("DISPLAY: ").append(Build.DISPLAY).append("\n")
                .append("BRAND: ").append(Build.BRAND).append("\n")
                .append("BOARD: ").append(Build.BOARD).append("\n")
                .append("FINGERPRINT: ").append(Build.FINGERPRINT).append("\n")
                .append("ID: ").append(Build.ID).append("\n")
                .append("MANUFACTURER: ").append(Build.MANUFACTURER).append("\n")
                .append("USER: ").append(Build.USER).append("\n")
                .append(deviceStatus.getRuntimeMemory()).append("\n")
                .append(deviceStatus.getMemoryInfo()).append("\n")
                .append(deviceStatus.getDebugMemoryInfo()).append("\n")
                .append(deviceStatus.getDiskInfo()).append("\n")
                .append(deviceStatus.getDisplayInfo()).append("\n");

        return sb.toString();
    }
}
