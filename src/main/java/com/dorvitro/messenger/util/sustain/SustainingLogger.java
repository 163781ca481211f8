package com.dorvitro.messenger.util.sustain;

import com.pridalio.android.toastappbase.launching.RemoteConfig;
import com.pridalio.android.toastappbase.log.BaseLog;
import com.pridalio.android.toastappbase.log.Logger;

/**
 * Sends diagnosis logs to the log server only for the kinds the remote config switches on, so a
 * noisy kind can be turned on for a while without a release. Kinds that are off stay local debug
 * lines.
 */
public class SustainingLogger {

    private static final String TAG = "Sustaining";

    private final RemoteConfig remoteConfig;

    public SustainingLogger(RemoteConfig remoteConfig) {
        this.remoteConfig = remoteConfig;
    }

    public void log(LogType type, String message) {
        if (remoteConfig != null && remoteConfig.getBoolean(type.getConfigKey())) {
            BaseLog.w(Logger.LogType.REPORT_TO_SERVER, TAG, "[" + type.name() + "] " + message);
        } else {
            BaseLog.d(TAG, "[" + type.name() + "] " + message);
        }
    }
}
