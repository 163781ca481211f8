package com.pridalio.android.crash;

import static com.pridalio.android.testing.OnDevice.heldLog;
import static com.pridalio.android.testing.OnDevice.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.pridalio.android.testing.OnDevice;
import com.pridalio.android.toastappbase.crypto.BaseCrypto;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/**
 * Crash capture as BaseLog.init installs it (LoggingInitializer): an uncaught exception on any
 * thread goes to the log host before the thread is let die.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashCaptureTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.ensureStarted();
    }

    @Before
    public void setUp() {
        Application application = RuntimeEnvironment.getApplication();
        BaseCrypto.init(application);
        OnDevice.initBaseLogOnce(application);
    }

    @Test
    public void anUncaughtExceptionIsSentAsACrashBeforeTheThreadEnds() throws InterruptedException {
        String message = "boom " + UUID.randomUUID();
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException(message);
        }, "crashing");

        crashing.start();
        // CrashSender holds the dying thread until the crash log is sent, 10 s at most.
        crashing.join(8000);

        assertFalse("still waiting although the crash log was sent", crashing.isAlive());
        JsonObject crash = heldLog(log -> ("java.lang.IllegalStateException: " + message).equals(text(log, "body")));
        assertNotNull(crash);
        assertEquals("CRASH", text(crash, "logType"));
        assertEquals("FATAL", text(crash, "logLevel"));
        assertEquals("YOUR_LOG_APP_KEY", text(crash, "projectName"));
        assertEquals("android-java", text(crash, "CrashStyle"));
        assertNotNull(text(crash, "SessionID"));
        String dump = new String(Base64.decode(text(crash, "dmpData"), Base64.DEFAULT), StandardCharsets.UTF_8);
        assertTrue(dump, dump.contains(message));
        // The lines logged before the crash go with it, as a trace log.
        assertNotNull(heldLog(log -> "CRASH_DEBUG".equals(text(log, "logType")) && text(log, "body").contains(message)));
    }
}
