/*
 * Service that owns the floating DebugView and passes intent actions to it. ACTION_START_SERVICE
 * builds an overlay. The three network actions add "changed", "success" or "fail" to the current
 * overlay, or stop the service if there is none. The service returns START_NOT_STICKY and offers
 * no binding.
 */
package com.dorvitro.messenger.ui.debug;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.pridalio.android.toastappbase.log.BaseLog;

public class DorvitroDebuggerService extends Service {
    private DebugView debugView;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only drops the reference; DebugView.dismiss is what removes the window.
        debugView = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            try {
                String command = intent != null ? intent.getAction() : null;
                if (command != null) {
                    if (command.equals("ACTION_START_SERVICE")) {
                        // Each start action builds a new overlay, and only the newest one is
                        // referenced here.
                        debugView = new DebugView(this);
                    } else if (command.equals(
                            "BASE_ACTIVITY_NETWORK_ACTION_NETWORK_STATE_CHANGED")) {
                        notifyNetworkEvent("changed");
                    } else if (command.equals(
                            "BASE_ACTIVITY_NETWORK_ACTION_SERVICE_CONNECT_SUCCESS")) {
                        notifyNetworkEvent("success");
                    } else if (command.equals(
                            "BASE_ACTIVITY_NETWORK_ACTION_SERVICE_CONNECT_FAIL")) {
                        notifyNetworkEvent("fail");
                    }
                }
            } catch (NullPointerException e) {
                // Both catches only log the message and the intent, and the outer Throwable catch
                // swallows the rest, so onStartCommand always returns.
                BaseLog.i(e.getMessage() + " / " + intent);
            } catch (Exception e) {
                BaseLog.i(e.getMessage() + " / " + intent);
            }
        } catch (Throwable e) {
            // do nothing
        }

        return START_NOT_STICKY;
    }

    private void notifyNetworkEvent(String eventName) {
        if (debugView != null) {
            debugView.setBaseActivityNetWorkReceiverState(eventName);
        } else {
            // A network action with no overlay stops the service.
            stopSelf();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }
}
