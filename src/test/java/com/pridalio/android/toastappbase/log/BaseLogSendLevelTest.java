package com.pridalio.android.toastappbase.log;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.pridalio.android.testing.OnDevice;
import com.pridalio.android.toastappbase.crypto.BaseCrypto;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * What BaseLog hands to the logging library, seen in the library sender's "send LEVEL TYPE" lines.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseLogSendLevelTest {
    @Before
    public void setUp() {
        Application application = RuntimeEnvironment.getApplication();
        BaseCrypto.init(application);
        // BaseLog keeps its loggers for the process, so the library logger is added once.
        OnDevice.initBaseLogOnce(application);
        ShadowLog.clear();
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
    public void aLogBelowTheRemoteLevelIsDroppedAndOneAtItIsSent() throws InterruptedException {
        // LoggingInitializer sets the level the remote config names; ERROR is its ordinal 4.
        BaseLog.setSendLogLevel(LogLevel.values()[4]);

        BaseLog.w(Logger.LogType.TRACKING_LOG, "Test", "below the level");
        BaseLog.e(Logger.LogType.TRACKING_LOG, "Test", "at the level");

        assertEquals(1, sent("ERROR TRACKING_LOG"));
        assertEquals(0, sent("WARN TRACKING_LOG"));
    }

    @Test
    public void theCrashTraceIsSentWhateverTheLevel() throws InterruptedException {
        BaseLog.setSendLogLevel(LogLevel.ERROR);

        BaseLog.sendTraceLog(new IllegalStateException("trace"));

        assertEquals(1, sent("DEBUG CRASH_DEBUG"));
    }

    @Test
    public void aHandledExceptionIsSentAsAFatalHandledCrash() throws InterruptedException {
        BaseLog.setSendLogLevel(LogLevel.ERROR);

        BaseLog.sendHandledExceptionLog("caught", new IllegalArgumentException("bad"));

        assertEquals(1, sent("FATAL HANDLED"));
    }
}
