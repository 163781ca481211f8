/*
 * Answers connectivity questions from the system ConnectivityManager. isConnected and the
 * connectivity receiver both read the active network through getActiveNetworkInfo, and
 * registerReceiver subscribes a receiver to connectivity change broadcasts.
 */
package com.pridalio.android.network;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkMonitor {
    private NetworkMonitor() {
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * Registers the receiver for connectivity broadcasts on the given context.
     */
    public static void registerReceiver(Context context, NetworkReceiver receiver) {
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service yields null, which isConnected treats as offline.
        return manager != null ? manager.getActiveNetworkInfo() : null;
    }
}
