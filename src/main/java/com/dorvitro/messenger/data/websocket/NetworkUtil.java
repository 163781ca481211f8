/*
 * Reports whether the device has a usable network, reading ConnectivityManager through the
 * capabilities API on Android 6.0 and later and through the older NetworkInfo API below that.
 */
package com.dorvitro.messenger.data.websocket;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

public final class NetworkUtil {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // M is API level 23, where getActiveNetwork and getNetworkCapabilities became available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return isNetworkConnectedAbove23(connectivityManager);
        } else {
            return isNetworkConnectedBelow23(connectivityManager);
        }
    }

    private static boolean isNetworkConnectedAbove23(ConnectivityManager manager) {
        Network network = manager.getActiveNetwork();
        NetworkCapabilities capabilities =
                (network == null) ? null : manager.getNetworkCapabilities(network);
        // No active network, or no capabilities for it, counts as offline.
        if (capabilities == null) {
            return false;
        }

        // Only cellular, Wi-Fi and Ethernet transports count; a network whose transports include
        // none of these returns false.
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
    }

    private static boolean isNetworkConnectedBelow23(ConnectivityManager manager) {
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // A network that is still connecting counts as connected here.
        if (networkInfo == null
                || !networkInfo.isAvailable()
                || !networkInfo.isConnectedOrConnecting()) {
            return false;
        }

        // On this path only mobile and Wi-Fi types count, so Ethernet returns false.
        int type = networkInfo.getType();
        return (type == ConnectivityManager.TYPE_MOBILE)
                || (type == ConnectivityManager.TYPE_WIFI);
    }
}
