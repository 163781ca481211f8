/*
 * Robolectric tests of voice calls: Alice's app is started and signed in through AppStart, and the
 * other members are RemoteCallPeer instances that talk to StandInServer. Calls to Alice start from
 * the pushes the server keeps per member. The test reads them and hands them to the app's
 * messaging service. Robolectric does not run started services by itself, so deliverServiceIntents
 * takes CallService intents from the application's queue and calls onStartCommand on one
 * CallService instance. That instance is kept in callService until the service stops itself.
 * waitFor and every RemoteCallPeer wait run that delivery along with the condition, so the app
 * keeps working while the test waits.
 */
package com.dorvitro.messenger.mvoip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorvitro.login.LoginScreens;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.mvoip.data.voip.VoipRepository;
import com.dorvitro.messenger.mvoip.service.CallService;
import com.dorvitro.messenger.mvoip.service.view.ChatHeadView;
import com.dorvitro.messenger.mvoip.ui.CallActivity;
import com.dorvitro.messenger.push.FcmListenerService;
import com.dorvitro.messenger.ui.launcher.AppStart;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.webrtc.PeerConnection;

import standin.server.StandInServer;

/**
 * Voice calls between Alice (this app, started and signed in as a user does) and Bob, whose
 * phone is a RemoteCallPeer, through the stand-in server's rooms and signalling socket.
 */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

    /**
     * Member ids, used as call targets and as keys of the server's held pushes.
     */
    private static final String ALICE = "501";
    private static final String BOB = "502";
    private static final String CAROL = "503";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every peer made by peer() is collected here and closed in tearDown.
     */
    private final List<RemoteCallPeer> peers = new ArrayList<>();
    /**
     * Null while no CallService runs. It is set when the first CallService intent is delivered and
     * cleared once the service has stopped itself.
     */
    private ServiceController<CallService> callService;
    /**
     * Numbers each onStartCommand call, starting at 1.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        // The repository is a static instance, so its state from an earlier test is cleared before
        // the process starts.
        VoipRepository.instance.clear();
        AppStart.startProcess();
        // Granted before sign-in, so the app starts with phone-state access.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AppStart.startSignedIn("alice@acme.example", "alice-pass");
    }

    @After
    public void tearDown() {
        // Peers are closed first, so their sockets end before the call service and the app are
        // torn down.
        peers.forEach(RemoteCallPeer::close);
        if (callService != null) {
            callService.destroy();
        }
        AppStart.stop();
    }

    /**
     * Checks an outgoing call from the call screen: the push to Bob, his answer, connection on
     * both sides, mute and loudspeaker, and hang-up ending both.
     */
    @Test
    public void outgoingCallIsAnsweredBothConnectAndHangingUpEndsBoth() throws Exception {
        RemoteCallPeer bob = peer("bob@acme.example", "bob-pass", BOB);
        // The count before the screen opens, so nextPush returns the push this call sends.
        int bobsPushes = pushes(BOB).size();
        CallActivity screen = AppStart.started(Robolectric.buildActivity(CallActivity.class, callIntent(BOB, "Bob Lee"))).setup().get();
        View calling = fragmentView(screen);
        // Checked with startsWith, so text after the name is allowed.
        assertTrue(text(calling, R.id.nameTextView).startsWith("Bob Lee"));

        // Alice's join rings Bob's phone with a push of the room; Bob answers.
        JsonObject push = nextPush(BOB, bobsPushes);
        assertEquals(ALICE, push.get("senderId").getAsString());
        String roomId = push.get("roomId").getAsString();
        // Bob joins the room named in the push and answers Alice.
        bob.answer(roomId, ALICE);

        // Connected means Bob's ICE state is CONNECTED, the app's status is CONNECTING, and the
        // guide text shows a two-digit timer such as 00:05.
        waitFor("both sides connected", () -> bob.iceState() == PeerConnection.IceConnectionState.CONNECTED
                && VoipRepository.instance.getConnectStatus() == VoipRepository.CONNECT_STATUS.CONNECTING
                && text(fragmentView(screen), R.id.guideTextView).matches("\\d\\d:\\d\\d"));
        // Once answered, the room is no longer offered to the callee.
        assertFalse("Bob's phone can no longer answer the started room", bob.roomOpen(roomId));

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        fragmentView(screen).findViewById(R.id.micButton).performClick();
        // After the click the microphone is muted and the button reads as not selected.
        waitFor("the microphone muted", () -> audio.isMicrophoneMute()
                && !fragmentView(screen).findViewById(R.id.micButton).isSelected());
        fragmentView(screen).findViewById(R.id.speakerButton).performClick();
        // The loudspeaker is on and its button reads as selected.
        waitFor("the loudspeaker on", () -> audio.isSpeakerphoneOn()
                && fragmentView(screen).findViewById(R.id.speakerButton).isSelected());

        fragmentView(screen).findViewById(R.id.disconnectButton).performClick();
        waitFor("Alice's call screen to close", screen::isFinishing);
        // awaitMessage runs the app while it waits, so the bye sent after Alice hangs up can
        // arrive.
        assertNotNull("Bob's phone is told the call ended", bob.awaitMessage("bye", 10));
        // callService becomes null only after the service has stopped itself, as seen by
        // deliverServiceIntents.
        waitFor("the call service to end", () -> callService == null);
        assertEquals(VoipRepository.CONNECT_STATUS.NONE, VoipRepository.instance.getConnectStatus());
    }

    /**
     * Checks an incoming call: a full-screen notification and call screen, answering, and the
     * screen closing when Bob hangs up.
     */
    @Test
    public void incomingCallRingsFullScreenIsAnsweredAndEndsWhenTheCallerHangsUp() throws Exception {
        RemoteCallPeer bob = peer("bob@acme.example", "bob-pass", BOB);
        // Bob's call creates the room and makes the server hold a push for Alice, which ring()
        // delivers.
        bob.call(ALICE);

        CallActivity screen = ring();
        // The same notification id is read again in the chat-head test, where it holds the ongoing
        // call.
        Notification ringing = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
        assertNotNull("the incoming call has a full-screen notification", ringing.fullScreenIntent);
        View incoming = fragmentView(screen);
        assertTrue(text(incoming, R.id.nameTextView).startsWith("Bob Lee"));

        incoming.findViewById(R.id.receiveButton).performClick();
        waitFor("both sides connected", () -> bob.iceState() == PeerConnection.IceConnectionState.CONNECTED
                && VoipRepository.instance.getConnectStatus() == VoipRepository.CONNECT_STATUS.CONNECTING
                && text(fragmentView(screen), R.id.guideTextView).matches("\\d\\d:\\d\\d"));

        // Only Bob hangs up, so closing Alice's screen must come from the app's own handling.
        bob.leave();
        waitFor("Alice's call screen to close", screen::isFinishing);
        waitFor("the call service to end", () -> callService == null);
    }

    /**
     * Checks that leaving a connected call shows the chat head, and that tapping it brings the
     * call screen back and hides the chat head.
     */
    @Test
    public void minimizedCallShowsTheChatHeadWhoseTapBringsTheCallScreenBack() throws Exception {
        // Allows drawing over other apps, which the chat head needs.
        ShadowSettings.setCanDrawOverlays(true);
        RemoteCallPeer bob = peer("bob@acme.example", "bob-pass", BOB);
        bob.call(ALICE);
        CallActivity screen = ring();
        fragmentView(screen).findViewById(R.id.receiveButton).performClick();
        waitFor("both sides connected", () -> bob.iceState() == PeerConnection.IceConnectionState.CONNECTED
                && VoipRepository.instance.getConnectStatus() == VoipRepository.CONNECT_STATUS.CONNECTING);
        Notification ongoing = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
        assertTrue("the ongoing call's notification names Bob", ongoing.extras.getString(Notification.EXTRA_TITLE).startsWith("Bob Lee"));

        // Back on the call screen leaves the call running and finishes only the screen.
        screen.onBackPressed();
        waitFor("the call screen to go", screen::isFinishing);
        waitFor("the chat head", () -> chatHead() != null);
        // The tap starts a new call screen, which nextCallScreen takes from the started
        // activities.
        chatHead().findViewById(R.id.cheathead_layout).performClick();

        // The reopened screen must carry the action that shows an existing call instead of
        // starting one.
        CallActivity back = AppStart.started(Robolectric.buildActivity(CallActivity.class, nextCallScreen())).setup().get();
        assertEquals("ACTION_SWITCH_FOREGROUND", back.getIntent().getAction());
        waitFor("the call shown again, the chat head gone", () -> chatHead() == null
                && text(fragmentView(back), R.id.guideTextView).matches("\\d\\d:\\d\\d"));

        bob.leave();
        waitFor("the call service to end", () -> callService == null);
    }

    /**
     * Checks that hanging up a ringing call declines it: Bob gets a cancel with reason decline and
     * the room closes.
     */
    @Test
    public void declinedCallTellsTheCallerAndClosesTheScreen() throws Exception {
        RemoteCallPeer bob = peer("bob@acme.example", "bob-pass", BOB);
        // The room id is kept to check afterwards that the room is closed.
        String roomId = bob.call(ALICE);
        CallActivity screen = ring();

        // On a ringing call the disconnect button declines.
        fragmentView(screen).findViewById(R.id.disconnectButton).performClick();

        JSONObject cancel = bob.awaitMessage("cancel", 10);
        assertEquals("decline", cancel.getString("reason"));
        waitFor("Alice's call screen to close", screen::isFinishing);
        waitFor("the call service to end", () -> callService == null);
        assertFalse(bob.roomOpen(roomId));
    }

    /**
     * Checks that a second call arriving while the first still rings is refused as busy, and that
     * the first keeps ringing.
     */
    @Test
    public void secondCallWhileRingingIsAnsweredBusy() throws Exception {
        RemoteCallPeer bob = peer("bob@acme.example", "bob-pass", BOB);
        bob.call(ALICE);
        ring();
        RemoteCallPeer carol = peer("carol@acme.example", "carol-pass", CAROL);
        // The count before Carol's call, so the next push to Alice is Carol's.
        int seen = pushes(ALICE).size();
        carol.call(ALICE);

        // Delivered directly instead of through ring(), since a busy reply opens no call screen.
        deliver(nextPush(ALICE, seen));

        assertEquals("busy", carol.awaitMessage("cancel", 10).getString("reason"));
        assertEquals("the first call keeps ringing", VoipRepository.CONNECT_STATUS.RECEIVE, VoipRepository.instance.getConnectStatus());
    }

    /**
     * Checks that an unanswered outgoing call shows the failure text and retry, ends the service,
     * and leaves the room.
     */
    @Test
    public void unansweredCallTimesOutWithTheFailureText() throws Exception {
        RemoteCallPeer bob = peer("bob@acme.example", "bob-pass", BOB);
        int bobsPushes = pushes(BOB).size();
        CallActivity screen = AppStart.started(Robolectric.buildActivity(CallActivity.class, callIntent(BOB, "Bob Lee"))).setup().get();
        String roomId = nextPush(BOB, bobsPushes).get("roomId").getAsString();
        // Time runs on from the moment Alice's phone has joined the room (the join is quick).
        waitFor("the join", () -> roomId.equals(VoipRepository.instance.getConnectionModel().getStreamId()));
        assertTrue("Bob's phone could still answer", bob.roomOpen(roomId));

        // Moves the main looper's clock 100 seconds ahead, so the app's delayed tasks, among them
        // the call timeout, run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
        waitFor("the failure text", () -> screen.getString(R.string.chat_message_fail_voip)
                .equals(text(fragmentView(screen), R.id.guideTextView)));
        // The retry controls show with the failure text.
        assertEquals(View.VISIBLE, fragmentView(screen).findViewById(R.id.retryLayout).getVisibility());
        waitFor("the call service to end", () -> callService == null);
        // open() is used because a lambda of a BooleanSupplier cannot throw roomOpen's checked
        // exception.
        waitFor("Alice's phone to leave the room", () -> !open(bob, roomId));
    }

    // ------------------------------------------------------------------------------------ steps

    private RemoteCallPeer peer(String user, String password, String memberId) throws Exception {
        // While this peer waits, the app's main looper runs and call-service intents are
        // delivered, so both phones make progress.
        RemoteCallPeer peer = RemoteCallPeer.signIn(user, password, memberId, () -> {
            shadowOf(Looper.getMainLooper()).idle();
            deliverServiceIntents();
        });
        peers.add(peer);
        return peer;
    }

    /** The call screen as the profile's call action opens it. */
    private Intent callIntent(String memberId, String name) {
        // Matches what the profile's call action sends: a new task, the make-call action, the
        // receiver's id and name, and the voice call type as an ordinal.
        Intent intent = new Intent(app, CallActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("ACTION_CALLER_MAKE_CALL");
        intent.putExtra("DATA_RECEIVER_ID", memberId);
        intent.putExtra("DATA_RECEIVER_NAME", name);
        intent.putExtra("DATA_CALL_TYPE", VoipRepository.CALL_TYPE.VOICE_CALL.ordinal());
        return intent;
    }

    /**
     * Returns the pushes StandInServer keeps for the member, oldest first, as the test reads them.
     */
    private static JsonArray pushes(String memberId) {
        return StandInServer.held("pushes:" + memberId);
    }

    /** The push the server sends the member's phones after the ones seen before. */
    private JsonObject nextPush(String memberId, int seen) {
        // With seen = 3, this waits for a fourth push and returns index 3.
        waitFor("a push to " + memberId, () -> pushes(memberId).size() > seen);
        return pushes(memberId).get(seen).getAsJsonObject();
    }

    /**
     * Hands Alice's phone a push as Firebase does: the data message, as a RemoteMessage, to the
     * app's messaging service, which routes a call push to the call path.
     */
    private void deliver(JsonObject push) {
        // Each push value is copied as a string, so every value in the push must be a JSON
        // primitive.
        android.os.Bundle data = new android.os.Bundle();
        push.entrySet().forEach(e -> data.putString(e.getKey(), e.getValue().getAsString()));
        // A new service instance is set up for each delivery.
        Robolectric.setupService(FcmListenerService.class).onMessageReceived(new RemoteMessage(data));
    }

    /** The server's push for the newest call to Alice rings: the call screen it opens. */
    private CallActivity ring() {
        // The newest push is the last element.
        JsonArray held = pushes(ALICE);
        deliver(held.get(held.size() - 1).getAsJsonObject());
        CallActivity screen = AppStart.started(Robolectric.buildActivity(CallActivity.class, nextCallScreen())).setup().get();
        // Ringing means the status is RECEIVE and a CallService has been started.
        waitFor("the ringing", () -> VoipRepository.instance.getConnectStatus() == VoipRepository.CONNECT_STATUS.RECEIVE && callService != null);
        return screen;
    }

    /**
     * Runs the main looper, and hands the call service the intents the app started it with, as
     * Android does (one service, created on the first), until the condition holds.
     */
    private void waitFor(String what, java.util.function.BooleanSupplier condition) {
        // Intents are delivered on every poll before the condition is checked, so a condition
        // about callService sees the latest state.
        LoginScreens.waitFor(what, () -> {
            deliverServiceIntents();
            return condition.getAsBoolean();
        });
    }

    private void deliverServiceIntents() {
        Intent next;
        // Drains every started service intent queued so far.
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            // Intents for other services are taken from the queue and dropped.
            if (next.getComponent() == null || !CallService.class.getName().equals(next.getComponent().getClassName())) {
                continue;
            }
            // Only the first intent creates the service; later ones go to the same instance, as
            // with a running Android service.
            if (callService == null) {
                callService = Robolectric.buildService(CallService.class, next).create();
            }
            callService.get().onStartCommand(next, 0, ++startId);
        }
        // After draining, a service that stopped itself is destroyed and forgotten, so the next
        // CallService intent creates a fresh one.
        if (callService != null && shadowOf(callService.get()).isStoppedBySelf()) {
            callService.destroy();
            callService = null;
        }
    }

    /** The call screen the app starts next, as Android would start it. */
    private Intent nextCallScreen() {
        // A one-element array holds the result, since a lambda cannot assign a local variable.
        Intent[] started = new Intent[1];
        waitFor("the call screen", () -> {
            // Activities other than the call screen are taken from the queue and dropped.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && CallActivity.class.getName().equals(next.getComponent().getClassName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return started[0];
    }

    /** The call's chat head the call service shows over other apps, if one shows. */
    private View chatHead() {
        // Without a running service there is nothing to show the chat head.
        if (callService == null) {
            return null;
        }
        WindowManager windowManager = (WindowManager) callService.get().getSystemService(Context.WINDOW_SERVICE);
        // Robolectric's window manager shadow lists the views added to it. The first visible
        // ChatHeadView counts as shown.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view instanceof ChatHeadView && view.getVisibility() == View.VISIBLE) {
                return view;
            }
        }
        return null;
    }

    /**
     * Turns roomOpen's checked exception into an unchecked one for use in conditions.
     */
    private static boolean open(RemoteCallPeer peer, String roomId) {
        try {
            return peer.roomOpen(roomId);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static View fragmentView(CallActivity screen) {
        // Runs pending looper work first, so fragment changes are applied before the view is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.getFragmentManager().findFragmentById(R.id.call_fragment_container).getView();
    }

    private static String text(View root, int id) {
        // String.valueOf turns the view's CharSequence into a String for equals and matches.
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }
}
