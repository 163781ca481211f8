/*
 * Gets a package's storage statistics by calling PackageManager's hidden getPackageSizeInfo
 * through reflection. It then blocks the calling thread while it waits for the asynchronous
 * callback. It returns the stats the callback delivered, or null after a one-second timeout, a
 * reflection failure or an interrupt.
 */
package com.pridalio.android.packagesize;

import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PackageSizeUtils {

    public static PackageStats getPackageStats(Context context, String packageName) {
        final PackageManager pm = context.getPackageManager();
        try {
            // A final one-element array lets the anonymous callback hand its result back to this
            // method.
            final PackageStats[] holder = new PackageStats[] {null};
            final Object lock = new Object();
            // getPackageSizeInfo is not part of the public API, so it is looked up by reflection.
            Method method = pm.getClass().getMethod("getPackageSizeInfo",
                    new Class[] {
                            String.class,
                            IPackageStatsObserver.class
                    });
            // The succeeded flag is ignored, so the method returns whatever PackageStats the
            // callback passes.
            method.invoke(pm, packageName, new IPackageStatsObserver.Stub() {
                @Override
                public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
                    synchronized (lock) {
                        holder[0] = pStats;
                        lock.notify();
                    }
                }
            });
            // Waits up to one second for the callback.
            synchronized (lock) {
                // If the callback runs before this wait begins, its notify is lost. The wait then
                // lasts the full second, but holder already contains the stats, so they are still
                // returned.
                lock.wait(1000);
            }
            return holder[0];
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that wait cleared, so code further up can still see the
            // interrupt. The method then returns null.
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }
        return null;
    }

}
