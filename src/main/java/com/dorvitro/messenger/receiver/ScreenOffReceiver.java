package com.dorvitro.messenger.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvitro.messenger.CommonGlobal;

/**
 * Registered by DMApplication for ACTION_SCREEN_OFF. Each screen-off is passed to CommonGlobal, so
 * the next resume re-checks whether the project app is installed.
 */
public class ScreenOffReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            return;
        }
        CommonGlobal.instance.notifyScreenOff();
    }
}
