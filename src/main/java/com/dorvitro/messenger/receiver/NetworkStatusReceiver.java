/*
 * Relays system connectivity-change broadcasts as an in-app local broadcast, but only while the
 * process is in the foreground. The constructor subscribes to the process lifecycle, so each start
 * event registers this receiver with the application for the connectivity action and each stop
 * event unregisters it.
 */
package com.dorvitro.messenger.receiver;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class NetworkStatusReceiver extends BroadcastReceiver implements LifecycleObserver {
    private final Application application;

    public NetworkStatusReceiver(Application application) {
        this.application = application;
        // Subscribing here ties registration to the process lifecycle, so creating one instance is
        // enough to begin listening on the next start event.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onForeground() {
        application.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onBackground() {
        application.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        // The relayed intent carries only the action name and no connectivity details, so
        // listeners must query the current network state themselves.
        Intent notifyIntent = new Intent();
        notifyIntent.setAction("action_network_state_changed");
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(notifyIntent);
    }
}
