/*
 * Reports whether the device has an active network on a cellular, Wi-Fi or, from API 23, Ethernet
 * transport. It uses the capabilities API on Android 6.0 and later and the older NetworkInfo API
 * before that.
 */
package com.dorvitro.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

public final class NetworkUtils {
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return isNetworkConnectedAbove23(connectivityManager);
        } else {
            return isNetworkConnectedBelow23(connectivityManager);
        }
    }

    private static boolean isNetworkConnectedAbove23(ConnectivityManager connectivityManager) {
        Network network = connectivityManager.getActiveNetwork();
        // No active network, or no capabilities for it, means not connected.
        NetworkCapabilities capabilities = network == null ? null : connectivityManager.getNetworkCapabilities(network);
        if (capabilities == null) {
            return false;
        } else {
            // The network counts as soon as it is the active one on one of these transports; any
            // other transport gives false.
            return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
        }
    }

    private static boolean isNetworkConnectedBelow23(ConnectivityManager connectivityManager) {
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        // A network that is still connecting counts too. On this path only the mobile and Wi-Fi
        // types qualify, so Ethernet gives false.
        if (activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnectedOrConnecting()) {
            // Network is present and connected
            int type = activeNetworkInfo.getType();
            return type == ConnectivityManager.TYPE_MOBILE || type == ConnectivityManager.TYPE_WIFI;
        } else {
            return false;
        }
    }
}
