package com.pridalio.android.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

/**
 * Receives connectivity changes with the active network at that moment, null when there is none.
 */
public abstract class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        onNetworkChanged(NetworkMonitor.getActiveNetworkInfo(context));
    }

    public abstract void onNetworkChanged(NetworkInfo info);
}
