/*
 * Robolectric tests of the real-time path: each signs the member in, fetches the channel list, and
 * puts the process in front. It then waits until WebSocketComponent reports a connection for the
 * member's session key, or until the app takes some other step first. Another member or another
 * session then acts through REST, and the test polls the channel repository or the message store
 * until the change shows. The message store is read through a MessageDatabaseImpl of its own,
 * opened lazily, and connection reports are collected from WebSocketComponent's event stream.
 */
package com.dorvitro.messenger.data.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.dorvitro.entity.MultiTenantItem;
import com.dorvitro.entity.Session;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.data.Device;
import com.dorvitro.messenger.data.RealmComponent;
import com.dorvitro.messenger.data.api.MessengerApiClientFactory;
import com.dorvitro.messenger.data.channel.ChannelRemoteDataSourceImpl;
import com.dorvitro.messenger.data.channel.api.ChannelApi;
import com.dorvitro.messenger.data.message.MessageDatabaseImpl;
import com.dorvitro.messenger.domain.ChannelRepository;
import com.dorvitro.messenger.entity.Channel;
import com.dorvitro.messenger.entity.message.Message;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/**
 * The real-time path: the app's sockets to the stand-in server, opened when the process comes to
 * the front, and the frames they carry applied to the signed-in member's stores.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSocketTest {

    /**
     * Checks that a message sent by another member reaches Alice's store and moves the channel's
     * seq to that message's seq.
     */
    @Test
    public void aMessagePostedByAnotherMemberArrivesAndLandsInTheStore() throws Exception {
        Device device = Device.start();
        MultiTenantItem alice = device.signIn("alice@acme.example", "alice-pass");
        ChannelRepository channels = DataComponent.getChannelRepository(alice);
        channels.fetchChannelList().timeout(30, TimeUnit.SECONDS).blockingGet();
        device.foreground();
        // The message is sent only after the connection is up, so it can arrive as a socket frame.
        Device.runUntil("the socket", () -> WebSocketComponent.hasWebSocketConnected(alice.getSession().getKeyValue()));

        String text = "from Bob " + UUID.randomUUID();
        // Bob sends through his own signed-in client, not through Alice's repositories.
        Device.otherMember("bob@acme.example", "bob-pass").sendMessage("601", text, "t-" + UUID.randomUUID()).timeout(30, TimeUnit.SECONDS).blockingAwait();

        // lastStoredText returns null until the store holds a message, so polling simply goes on.
        Device.runUntil("the message in Alice's store", () -> text.equals(lastStoredText("601")));
        Message stored = lastStored("601");
        // The channel's seq must catch up to the stored message's: a message with seq 42 leaves
        // the channel at seq 42.
        Device.runUntil("the channel's seq", () -> channels.getChannel("601").blockingGet().getSeq() == stored.getSeq());
        device.background();
    }

    /**
     * Checks that reading a channel through a second session of the same member clears the unread
     * count on this device.
     */
    @Test
    public void readingOnAnotherDeviceChangesTheUnreadCount() throws Exception {
        Device device = Device.start();
        MultiTenantItem alice = device.signIn("alice@acme.example", "alice-pass");
        ChannelRepository channels = DataComponent.getChannelRepository(alice);
        channels.fetchChannelList().timeout(30, TimeUnit.SECONDS).blockingGet();
        device.foreground();
        Device.runUntil("the socket", () -> WebSocketComponent.hasWebSocketConnected(alice.getSession().getKeyValue()));
        Device.otherMember("bob@acme.example", "bob-pass").sendMessage("602", "ping", "t-" + UUID.randomUUID()).timeout(30, TimeUnit.SECONDS).blockingAwait();
        // Waits for a non-zero unread count first, so the later drop to zero can only come from
        // the read below.
        Device.runUntil("an unread message", () -> channels.getChannel("602").blockingGet().getUnreadCount() > 0);
        // The seq reported as read on the other device, and later expected as the channel's
        // readSeq.
        long seq = channels.getChannel("602").blockingGet().getSeq();

        // A second web sign-in gives Alice a session apart from the app's own, standing for
        // another device.
        Session otherDevice = new Session("SESSION", Device.webSignIn("alice@acme.example", "alice-pass"));
        // The read goes through a remote data source built on that session, bypassing this
        // device's repositories.
        new ChannelRemoteDataSourceImpl(MessengerApiClientFactory.create(Device.TENANT_DOMAIN, ChannelApi.class, otherDevice))
                .read("602", seq).blockingGet();

        Device.runUntil("the channel read", () -> channels.getChannel("602").blockingGet().getUnreadCount() == 0);
        // The read position that reached this device equals the seq the other session sent.
        assertEquals(seq, channels.getChannel("602").blockingGet().getReadSeq());
        device.background();
    }

    /**
     * Checks that a socket refused for an invalid token gets a new token and then carries
     * messages.
     */
    @Test
    public void anUnauthorizedSocketReconnectsWithARefreshedToken() throws Exception {
        Device device = Device.start();
        MultiTenantItem alice = device.signIn("alice@acme.example", "alice-pass");
        DataComponent.getChannelRepository(alice).fetchChannelList().timeout(30, TimeUnit.SECONDS).blockingGet();
        // The token the app holds is no longer valid on the server.
        alice.setAccessToken("expired-token");
        // Persisted so that the app finds the invalid token when it connects.
        device.tenants.save(alice);

        device.foreground();
        String text = "after the refresh " + UUID.randomUUID();
        // Polls the persisted item until its token differs from the one set above, meaning the app
        // stored a new one.
        Device.runUntil("a new token", () -> !"expired-token".equals(storedToken(device, alice)));
        Device.runUntil("the socket", () -> WebSocketComponent.hasWebSocketConnected(alice.getSession().getKeyValue()));
        Device.otherMember("bob@acme.example", "bob-pass").sendMessage("601", text, "t-" + UUID.randomUUID()).timeout(30, TimeUnit.SECONDS).blockingAwait();
        // A message sent after the refresh must arrive, proving the new socket carries frames.
        Device.runUntil("the message over the new socket", () -> text.equals(lastStoredText("601")));
        device.background();
    }

    /**
     * Checks that no socket opens while the network is down and that one opens when the network
     * returns.
     */
    @Test
    public void theSocketConnectsWhenTheNetworkComesBack() throws Exception {
        Device device = Device.start();
        MultiTenantItem alice = device.signIn("alice@acme.example", "alice-pass");
        DataComponent.getChannelRepository(alice).fetchChannelList().timeout(30, TimeUnit.SECONDS).blockingGet();
        // The network is cut before foreground(), so the first connection attempt happens without
        // it.
        device.network(false);
        device.foreground();
        // The condition is already true; runUntil is given one pass before the check below.
        Device.runUntil("the main looper", () -> true);
        assertFalse(WebSocketComponent.hasWebSocketConnected(alice.getSession().getKeyValue()));

        device.network(true);
        String text = "back online " + UUID.randomUUID();
        // Nothing else in this test opens the socket, so it must connect after the network is
        // restored.
        Device.runUntil("the socket", () -> WebSocketComponent.hasWebSocketConnected(alice.getSession().getKeyValue()));
        Device.otherMember("bob@acme.example", "bob-pass").sendMessage("601", text, "t-" + UUID.randomUUID()).timeout(30, TimeUnit.SECONDS).blockingAwait();
        Device.runUntil("the message", () -> text.equals(lastStoredText("601")));
        device.background();
    }

    /**
     * Checks that a socket closed by the server with the normal-closure code is opened again while
     * the process is in front.
     */
    @Test
    public void aSocketTheServerClosesNormallyIsOpenedAgain() throws Exception {
        Device device = Device.start();
        MultiTenantItem alice = device.signIn("alice@acme.example", "alice-pass");
        DataComponent.getChannelRepository(alice).fetchChannelList().timeout(30, TimeUnit.SECONDS).blockingGet();
        // Collected before foreground(), so the first connected report is recorded.
        List<Boolean> connected = connectionEvents(alice);
        device.foreground();
        Device.runUntil("the socket", () -> connected.contains(true));

        // The server ends the session with the normal-closure code while the app is in front.
        StandInServer.dropSockets(1000, "normal closure");
        // There must be a close, and a later open after the first close. For example, [true,
        // false, true] passes (2 > 1), and [true, false] fails (0 > 1 is false).
        Device.runUntil("the socket closed and opened again", () -> connected.contains(false) && connected.lastIndexOf(true) > connected.indexOf(false));
        device.background();
    }

    /** The socket's connected and closed reports for the member's session, in order. */
    private static List<Boolean> connectionEvents(MultiTenantItem item) {
        // Reports can be added from the stream's thread while the test thread reads the list, so a
        // copy-on-write list is used.
        List<Boolean> connected = new CopyOnWriteArrayList<>();
        String session = item.getSession().getKeyValue();
        // Only reports for this member's session are kept; reports for other sessions are filtered
        // out.
        WebSocketComponent.getWebSocketConnectionEvent()
                .filter(event -> event.session.equals(session))
                .subscribe(event -> connected.add(event.isConnected));
        return connected;
    }

    /**
     * Finds the persisted item with the same session value and returns its token, or null if none
     * matches.
     */
    private static String storedToken(Device device, MultiTenantItem item) {
        for (MultiTenantItem stored : device.tenants.getSortedItems().blockingGet()) {
            if (stored.getSessionValue().equals(item.getSessionValue())) {
                return stored.getAccessToken();
            }
        }
        return null;
    }

    /**
     * Opened on first use and reused within this test instance.
     */
    private MessageDatabaseImpl aliceMessages;

    /**
     * Alice's message store, read apart from the app's repositories.
     */
    private Message lastStored(String channelId) {
        if (aliceMessages == null) {
            // Opens the store for the "acme" tenant and member "501", the same id CallTest gives
            // Alice.
            aliceMessages = new MessageDatabaseImpl(RealmComponent.getDatabaseConfig("acme", "501"));
        }
        // Reads the channel's last stored message, waiting at most 5 seconds.
        return aliceMessages.getLastMessage(channelId).timeout(5, TimeUnit.SECONDS).blockingGet();
    }

    private String lastStoredText(String channelId) {
        // Any runtime failure of the read maps to null, such as an empty result, the timeout, or
        // an exception raised from it. Polling conditions then keep waiting instead of failing.
        try {
            return lastStored(channelId).getText();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
