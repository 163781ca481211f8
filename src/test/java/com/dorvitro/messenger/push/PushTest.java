package com.dorvitro.messenger.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.dorvitro.login.LoginScreens;
import com.dorvitro.messenger.data.DataSynchronizer;
import com.dorvitro.messenger.testing.StandInMember;
import com.dorvitro.messenger.ui.launcher.AppStart;
import com.dorvitro.repository.RepositoryHolder;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pridalio.android.toastappbase.preference.BasePreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/**
 * The server's push of Bob's message reaches Alice's phone through FcmListenerService as
 * Firebase hands it over; the notification's read and reply actions act on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private static final String ALICE = "501";
    /**
     * The channel id; its hashCode is the notification id and the sync job id asserted below.
     */
    private static final String GENERAL = "601";

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInMember bob;

    @Before
    public void setUp() throws Exception {
        AppStart.startProcess();
        // The app runs signed in as Alice, while Bob signs in directly against the server so he
        // can post and read back.
        AppStart.startSignedIn("alice@acme.example", "alice-pass");
        bob = StandInMember.signIn("acme.service.example", "bob@acme.example", "bob-pass");
    }

    @After
    public void tearDown() {
        AppStart.stop();
    }

    @Test
    public void aMessagePushShowsTheChannelsNotificationWhoseReadAndReplyReachTheServer() throws Exception {
        // The nanoTime suffix makes the text unique, so matches below cannot hit an earlier
        // message.
        String text = "lunch at noon? " + System.nanoTime();
        JsonObject push = pushOf(text);
        deliver(push);

        // The notification is posted under tag "100" with the channel id's hashCode as its id; the
        // wait polls because it may be posted asynchronously.
        Notification shown = awaitNotification("100", GENERAL);
        NotificationCompat.MessagingStyle conversation = NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(shown);
        assertEquals("General", conversation.getConversationTitle().toString());
        NotificationCompat.MessagingStyle.Message message = conversation.getMessages().get(0);
        assertEquals(text, message.getText().toString());
        assertEquals("Bob Lee", message.getPerson().getName().toString());
        // The push also schedules a DataSynchronizer job keyed by the channel id's hashCode,
        // carrying the push's seq so the sync knows how far to fetch.
        JobInfo sync = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(GENERAL.hashCode());
        assertEquals(DataSynchronizer.class.getName(), sync.getService().getClassName());
        assertEquals(push.get("seq").getAsLong(), sync.getExtras().getLong("extra_message_seq"));
        // The badge broadcast must carry the push's badgeCount; lastBadge returns the last such
        // broadcast, or -1 if none was sent.
        assertEquals(push.get("badgeCount").getAsInt(), lastBadge());

        Notification.Action read = shown.actions[0];
        Notification.Action reply = shown.actions[1];
        assertEquals("Mark as read", read.title.toString());
        // Sending the read action's PendingIntent must move Alice's read seq on the server up to
        // the pushed message's seq.
        read.actionIntent.send();
        LoginScreens.waitFor("Alice's read mark", () -> readSeq(ALICE) == push.get("seq").getAsLong());

        String answer = "yes, see you " + System.nanoTime();
        Intent typed = new Intent();
        Bundle results = new Bundle();
        // The typed answer is stored under the remote input's own result key, as the system's
        // reply UI would store it, then attached to the fill-in intent.
        results.putCharSequence(reply.getRemoteInputs()[0].getResultKey(), answer);
        android.app.RemoteInput.addResultsToIntent(reply.getRemoteInputs(), typed, results);
        reply.actionIntent.send(app, 0, typed);
        // The newest log in the channel must be the answer, sent by Alice, not by Bob.
        LoginScreens.waitFor("Alice's reply on the server", () -> lastLog().get("text").getAsString().equals(answer)
                && lastLog().get("senderId").getAsString().equals(ALICE));
    }

    /**
     * A command push refreshes the remote config; a new token is kept for the signed-in tenant;
     * the pushes handled are written to the push log.
     */
    @Test
    public void theServiceRunsCommandsKeepsNewTokensAndLogsPushes() throws Exception {
        // Records the pending fetches first, so the check below can tell a newly enqueued fetch
        // from one left by startup.
        List<UUID> fetchesBefore = configFetches();
        JsonObject command = new JsonObject();
        command.addProperty("push_command", "refresh_remote_config");
        deliver(command);
        List<UUID> fetches = configFetches();
        // Exactly one unfinished fetch must remain, and its id must be new, so the command
        // replaced the earlier fetch rather than adding a second.
        assertEquals(1, fetches.size());
        assertFalse("a new fetch replaces the one before", fetchesBefore.contains(fetches.get(0)));

        Robolectric.setupService(FcmListenerService.class).onNewToken("renewed-token");
        String session = new RepositoryHolder().getTenantContext().getSession().getKeyValue();
        // The new token is stored in a preference file whose name ends with the current session
        // key, which ties it to the signed-in tenant.
        assertEquals("renewed-token", BasePreferences.get("com.dorvitro.messengerserverRealpush_token_pref_" + session).getString("token", null));

        // Log entries are searched from this time on, so pushes from before this point do not
        // satisfy the check.
        long start = System.currentTimeMillis();
        deliver(pushOf("first " + System.nanoTime()));
        deliver(pushOf("second " + System.nanoTime()));
        PushLogSink log = new PushComponentHolder().getPushLogger();
        // The log is written asynchronously, so the check polls until the text holds an entry for
        // the general channel with its title.
        LoginScreens.waitFor("the push log", () -> log.findSessionKey(start, Long.MAX_VALUE).blockingGet().contains("PushLog(channelId=" + GENERAL + ", title=General"));
    }

    /** The remote config's periodic fetches waiting in WorkManager. */
    private List<UUID> configFetches() throws Exception {
        List<UUID> ids = new ArrayList<>();
        // Looks jobs up by the tag WorkManager gives them from the worker's class name; finished
        // fetches are skipped, so only ones still waiting count.
        for (WorkInfo work : WorkManager.getInstance(app).getWorkInfosByTag("com.pridalio.android.toastappbase.launching.RemoteConfigImpl$RemoteConfigFetcher").get()) {
            if (!work.getState().isFinished()) {
                ids.add(work.getId());
            }
        }
        return ids;
    }

    private int lastBadge() {
        // Starts at -1 so a missing broadcast fails the badge assertion; later broadcasts
        // overwrite earlier ones, so the last one counts.
        int badge = -1;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction())) {
                badge = sent.getIntExtra("badge_count", -1);
            }
        }
        return badge;
    }

    /** The push the server sent Alice's phones for Bob's message. */
    private JsonObject pushOf(String text) throws Exception {
        // Counts the held pushes before posting, so the new push is the one at index seen; the
        // assertion demands exactly one more.
        int seen = StandInServer.held("pushes:" + ALICE).size();
        bob.postText(GENERAL, text);
        JsonArray pushes = StandInServer.held("pushes:" + ALICE);
        assertEquals(seen + 1, pushes.size());
        return pushes.get(seen).getAsJsonObject();
    }

    /** Firebase's hand-over: the data message as a RemoteMessage to the app's messaging service. */
    static void deliver(JsonObject data) {
        // Every value is put in as a string, as FCM data payloads carry strings; numbers in the
        // JSON become their text.
        Bundle bundle = new Bundle();
        for (String key : data.keySet()) {
            bundle.putString(key, data.get(key).getAsString());
        }
        // Each call sets up a new service instance, as Firebase may do for each message.
        Robolectric.setupService(FcmListenerService.class).onMessageReceived(new RemoteMessage(bundle));
    }

    private Notification awaitNotification(String tag, String channelId) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        LoginScreens.waitFor("the notification", () -> shadowOf(manager).getNotification(tag, channelId.hashCode()) != null);
        Notification notification = shadowOf(manager).getNotification(tag, channelId.hashCode());
        assertNotNull(notification);
        return notification;
    }

    private JsonObject lastLog() {
        try {
            JsonArray logs = bob.logs(GENERAL);
            // Errors from the server call become AssertionError, because the waitFor condition
            // cannot throw checked exceptions.
            return logs.get(logs.size() - 1).getAsJsonObject();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private long readSeq(String memberId) {
        try {
            // Reads each member's readSeq from the channel's member seq list and returns Alice's;
            // -1 means she is not listed.
            for (JsonElement read : bob.call("GET", "/messenger/v1/api/channel/" + GENERAL + "/members/seq", null)
                    .getAsJsonObject().getAsJsonArray("contents")) {
                if (memberId.equals(read.getAsJsonObject().get("memberId").getAsString())) {
                    return read.getAsJsonObject().get("readSeq").getAsLong();
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return -1;
    }
}
