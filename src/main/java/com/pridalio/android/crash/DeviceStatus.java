/*
 * Reads memory, disk and display state from the Android runtime and system services and formats
 * each as one labelled line, with sizes in kilobytes. The memory and display methods need a system
 * service and fall back to a No Information line when that service lookup returns null.
 */
package com.pridalio.android.crash;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.io.File;

public class DeviceStatus implements DeviceStatusProvider {
    private final Context context;

    public DeviceStatus(Context context) {
        this.context = context;
    }

    @Override
    public String getRuntimeMemory() {
        // Integer division truncates to whole kilobytes. For example, a total of 8,388,608 bytes
        // and a free amount of 2,097,152 bytes give total 8192kB, free 2048kB and used 6144kB.
        final long total = Runtime.getRuntime().totalMemory() / 1024L;
        final long free = Runtime.getRuntime().freeMemory() / 1024L;
        final long used = (total - free);
        return "[Runtime memory] total: " + total + "kB, used: " + used + "kB, free: " + free + "kB";
    }

    @Override
    public String getMemoryInfo() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(info);
            // availMem is in bytes and is divided down to kB, and lowMemory is the system's
            // low-memory flag.
            return "[MemoryInfo] availMem: " + info.availMem / 1024L + "kB, lowMemory: " + info.lowMemory;
        } else {
            return "[MemoryInfo] No Information";
        }
    }

    @Override
    public String getDebugMemoryInfo() {
        // Debug.getMemoryInfo fills the object for the current process, and its fields are already
        // in kilobytes, so no division is applied.
        Debug.MemoryInfo info = new Debug.MemoryInfo();
        Debug.getMemoryInfo(info);

        return "[Debug.MemoryInfo] dalvikPss: " + info.dalvikPss + "kB, dalvikPrivateDirty: " + info.dalvikPrivateDirty + "kB, dalvikSharedDirty: " + info.dalvikSharedDirty + "kB, nativePss: " + info.nativePss + "kB, nativePrivateDirty: " + info.nativePrivateDirty + "kB, nativeSharedDirty: " + info.nativeSharedDirty + "kB, otherPss: " + info.otherPss + "kB, otherPrivateDirty: " + info.otherPrivateDirty + "kB, otherSharedDirty: " + info.otherSharedDirty + "kB";
    }

    @Override
    public String getDiskInfo() {
        final String diskName = "Internal Disk";
        final File rootDataDir = Environment.getDataDirectory();

        if (rootDataDir != null) {
            final StatFs statFs = new StatFs(rootDataDir.getPath());
            final long blockSize = statFs.getBlockSize();
            final long blockCount = statFs.getBlockCount();
            final long availableBlocks = statFs.getAvailableBlocks();
            // Byte counts are block counts times the block size, and used counts every block not
            // available to the app. With 4096-byte blocks, 1000 blocks and 250 available, total is
            // 4000kB, free is 1000kB and used is 3000kB.
            final long total = (blockCount * blockSize);
            final long free = availableBlocks * blockSize;
            final long used = (blockCount - availableBlocks) * blockSize;

            return "[DiskInfo." + diskName + "] total: " + total / 1024L + "kB, used: " + used / 1024L + "kB, free: " + free / 1024L + "kB";
        } else {
            return "[DiskInfo] " + diskName + " No information";
        }
    }

    @Override
    public String getDisplayInfo() {
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            Point point = new Point();
            // getSize writes the display width and height, in pixels, into the point.
            display.getSize(point);

            final int displayId = display.getDisplayId();
            final int width = point.x;
            final int height = point.y;
            // The display id prefixes each key, giving for example 0.height: 1920, 0.width: 1080,
            // 0.rotation: ROTATION_0 for display 0.
            return "[Display] " + displayId + ".height: " + height + ", " + displayId + ".width: " + width + ", " + displayId + ".rotation: " + rotationName(display);
        } else {
            return "[Display] No Information";
        }
    }

    /**
     * Maps the four Surface rotation constants to their names, and any other value is returned as
     * its number.
     */
    private static String rotationName(Display display) {
        final int rotation = display.getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                return "ROTATION_0";
            case Surface.ROTATION_90:
                return "ROTATION_90";
            case Surface.ROTATION_180:
                return "ROTATION_180";
            case Surface.ROTATION_270:
                return "ROTATION_270";
            default:
                return String.valueOf(rotation);
        }
    }
}
