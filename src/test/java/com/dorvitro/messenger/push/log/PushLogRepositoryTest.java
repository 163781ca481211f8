/*
 * Checks that PushLogRepository writes pushes into Realm on its handler thread and reads them back
 * as text for a time window, one line per push in receive order. It also checks that a window
 * before any push yields an empty string.
 */
package com.dorvitro.messenger.push.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.HandlerThread;

import org.robolectric.RuntimeEnvironment;

import com.dorvitro.messenger.push.model.PushMessageModel;

import io.realm.Realm;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushLogRepositoryTest {

    @Test
    public void recordedPushesAreReadBackByReceiveTime() throws Exception {
        Realm.init(RuntimeEnvironment.getApplication());
        HandlerThread thread = new HandlerThread("push-log");
        thread.start();
        PushLogRepository repository = new PushLogRepository(new Handler(thread.getLooper()));
        // Posts a task to the thread and waits for it, so anything the constructor queued on that
        // thread runs before the first record.
        waitFor(thread);

        long from = System.currentTimeMillis();
        repository.recordPush(push("c1", "hello", "body"), true, 3, 2, 0, "cfg");
        repository.recordPush(push("c2", "", "silent"), false, 4, 2, 1, "cfg");
        // The window runs from just before the first record to a second past now; the timeout
        // stops a stalled read from hanging the test.
        String text = repository.findSessionKey(from, System.currentTimeMillis() + 1000).timeout(5, TimeUnit.SECONDS).blockingGet();

        String[] lines = text.split("\n");
        assertEquals(2, lines.length);
        // The first record comes first in the text; the second, with an empty title, is marked as
        // a silent push.
        assertTrue(lines[0], lines[0].startsWith("PushLog(channelId=c1, title=hello"));
        assertTrue(lines[1], lines[1].contains("isSilentPush=true"));
        // A window ending one millisecond before the records gives an empty string, not an error.
        assertEquals("", repository.findSessionKey(0, from - 1).timeout(5, TimeUnit.SECONDS).blockingGet());
    }

    private static PushMessageModel push(String channelId, String title, String body) {
        PushMessageModel push = new PushMessageModel();
        push.setChannelId(channelId);
        push.setTitle(title);
        push.setBody(body);
        return push;
    }

    private static void waitFor(HandlerThread thread) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The latch opens once the looper reaches this task, which is after every task posted
        // before it.
        new Handler(thread.getLooper()).post(done::countDown);
        done.await();
    }
}
