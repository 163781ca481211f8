package com.pridalio.android.toastappbase.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import com.dorvitro.login.LoginScreens;
import com.dorvitro.messenger.LoggingInitializer;
import com.google.gson.JsonObject;
import com.pridalio.android.testing.OnDevice;
import com.dorvitro.messenger.ui.launcher.AppStart;
import com.pridalio.android.toastappbase.launching.BaseLaunching;
import com.pridalio.android.toastappbase.preference.BasePreferences;
import com.pridalio.android.toastappbase.preference.Preferences;
import com.pridalio.android.toastappbase.crypto.BaseCrypto;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.server.StandInServer;

/**
 * What BaseLog hands to the logging library, seen in the library sender's "send LEVEL TYPE" lines.
 * BaseLog's loggers last for the process (the tests share it), so a sent log is counted at least
 * once.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseLogSendLevelTest {
    private Application application;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        BaseCrypto.init(application);
        // BaseLog keeps its loggers for the process, so the library logger is added once.
        OnDevice.initBaseLogOnce(application);
        ShadowLog.clear();
    }

    private static void logLevel(JsonObject data, int level) {
        data.getAsJsonObject("launching").getAsJsonObject("YOUR_LAUNCHING_APP_KEY").getAsJsonObject("custom").getAsJsonObject("androidClient")
                .addProperty("logLevel", level);
    }

    private static int sent(String levelAndType) throws InterruptedException {
        int count = 0;
        for (int attempt = 0; attempt < 50; attempt++) {
            count = 0;
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Pridalio.LogSender")) {
                if (item.msg.equals("send " + levelAndType)) {
                    count++;
                }
            }
            if (count > 0) {
                return count;
            }
            Thread.sleep(20);
        }
        return count;
    }

    @Test
    public void aLogBelowTheLevelTheRemoteConfigSetsIsDroppedAndOneAtItIsSent() throws Exception {
        // The operator sets ERROR (LogLevel's ordinal 4); the app stores the config it fetches and
        // LoggingInitializer applies the stored level at the next start.
        StandInServer.ensureStarted();
        StandInServer.editData(data -> logLevel(data, 4));
        try {
            // The app fetches the config each time it goes to the background.
            AppStart.startProcess();
            AppStart.launch();
            AppStart.stop();
            Preferences remoteConfigs = BasePreferences.get("remote_configs");
            OnDevice.runUntil("the remote config", () -> "4".equals(
                    remoteConfigs.getString("launching.custom.androidClient.logLevel", "")));
        } finally {
            StandInServer.editData(data -> logLevel(data, 3));
        }
        LoggingInitializer.init(application, LoginScreens.accountManager());

        BaseLog.w(Logger.LogType.TRACKING_LOG, "Test", "below the level");
        BaseLog.e(Logger.LogType.TRACKING_LOG, "Test", "at the level");

        assertNotEquals(0, sent("ERROR TRACKING_LOG"));
        assertEquals(0, sent("WARN TRACKING_LOG"));
    }

    @Test
    public void aLevelLeftEmptyByTheOperatorFallsBackToWarn() throws Exception {
        // The operator leaves the level empty; the app's periodic fetch stores it, and
        // LoggingInitializer applies it at the next start.
        StandInServer.ensureStarted();
        StandInServer.editData(data -> data.getAsJsonObject("launching").getAsJsonObject("YOUR_LAUNCHING_APP_KEY").getAsJsonObject("custom")
                .getAsJsonObject("androidClient").addProperty("logLevel", ""));
        try {
            AppStart.startProcess();
            BaseLaunching.getRemoteConfig().fetch().blockingAwait();
        } finally {
            StandInServer.editData(data -> logLevel(data, 3));
        }
        LoggingInitializer.init(application, LoginScreens.accountManager());
        ShadowLog.clear();

        BaseLog.i(Logger.LogType.TRACKING_LOG, "Test", "below the level");
        BaseLog.w(Logger.LogType.TRACKING_LOG, "Test", "at the level");

        assertNotEquals(0, sent("WARN TRACKING_LOG"));
        assertEquals(0, sent("INFO TRACKING_LOG"));
    }

    @Test
    public void theCrashTraceIsSentWhateverTheLevel() throws InterruptedException {
        BaseLog.setSendLogLevel(LogLevel.ERROR);

        BaseLog.sendTraceLog(new IllegalStateException("trace"));

        assertNotEquals(0, sent("DEBUG CRASH_DEBUG"));
    }

    @Test
    public void aHandledExceptionIsSentAsAFatalHandledCrash() throws InterruptedException {
        BaseLog.setSendLogLevel(LogLevel.ERROR);

        BaseLog.sendHandledExceptionLog("caught", new IllegalArgumentException("bad"));

        assertNotEquals(0, sent("FATAL HANDLED"));
    }
}
