package com.pridalio.android.push.analytics;

import android.content.Context;

import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.analytics.upload.EventDispatcher;

import java.io.IOException;

public final class PushAnalytics {
    private static final String TAG = "PushAnalytics";

    private PushAnalytics() {
    }

    /**
     * Opens the event queue, which starts uploading stored events whenever the network is up.
     */
    public static void initialize(Context context) {
        try {
            EventDispatcher.getInstance(context);
        } catch (IOException e) {
            PushLog.e(TAG, "Failed to open the analytics queue", e);
        }
    }
}
