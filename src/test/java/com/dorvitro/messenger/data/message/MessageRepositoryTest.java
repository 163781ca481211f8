/*
 * Robolectric tests that drive the message repository as the app does, against the test server.
 * Each test signs in through Device and fetches the channel list first, since later channel and
 * message calls read what that fetch stored. The send test opens the process and waits for the
 * member's socket before sending, then reads the repository's event stream and list. The fetch
 * test compares the entered channel's stored count before and after a fetch of a second channel.
 */
package com.dorvitro.messenger.data.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.dorvitro.entity.MultiTenantItem;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.data.Device;
import com.dorvitro.messenger.data.websocket.WebSocketComponent;
import com.dorvitro.messenger.domain.ChannelRepository;
import com.dorvitro.messenger.domain.MessageEvent;
import com.dorvitro.messenger.domain.MessageEventType;
import com.dorvitro.messenger.domain.MessageQueryType;
import com.dorvitro.messenger.domain.MessageRepository;
import com.dorvitro.messenger.entity.message.Message;
import com.dorvitro.messenger.entity.message.MessageSendingStatus;

import io.reactivex.observers.TestObserver;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Sending through the app's message repository in an open channel, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageRepositoryTest {

    /**
     * Checks that a send emits the pending copy and then the server's copy, and that the server's
     * copy takes the pending one's place.
     */
    @Test
    public void aSentMessageComesBackWithItsSeq() throws Exception {
        Device device = Device.start();
        MultiTenantItem alice = device.signIn("alice@acme.example", "alice-pass");
        ChannelRepository channels = DataComponent.getChannelRepository(alice);
        // The channel list must be stored before getChannel can return channel 601 and its seq.
        channels.fetchChannelList().timeout(30, TimeUnit.SECONDS).blockingGet();
        // Baseline for the seq the server gives the new message: with a stored seq of 41, the sent
        // copy must come back with 42.
        long lastSeq = channels.getChannel("601").blockingGet().getSeq();
        device.foreground();
        // The process is put in front and its socket awaited before anything is sent, so the
        // channel is live when the server's copy is produced.
        Device.runUntil("the socket", () -> WebSocketComponent.hasWebSocketConnected(alice.getSession().getKeyValue()));

        MessageRepository messages = DataComponent.getMessageRepository(alice);
        // Makes 601 the entered channel, whose messages getMessageList returns at the end.
        messages.init("601");
        // Subscribed before sendMessage, so the first event the send emits is recorded at index 0.
        TestObserver<MessageEvent> events = messages.getMessageEvent().test();
        // Wall-clock millis give the send a token that differs from earlier sends.
        String token = String.valueOf(System.currentTimeMillis());
        // A random suffix makes the text unique, so the text check matches only this send.
        String text = "hello " + UUID.randomUUID();
        messages.sendMessage("601", text, token).timeout(30, TimeUnit.SECONDS).blockingAwait();

        // First the message as sent, then the server's copy in its place.
        Device.runUntil("the server's copy", () -> events.values().size() >= 2);
        Message sending = events.values().get(0).getMessage();
        Message sent = events.values().get(1).getMessage();
        assertEquals(MessageSendingStatus.SENDING, sending.getSendStatus());
        assertEquals(MessageEventType.CreatedByMe, events.values().get(1).getType());
        assertEquals(text, sent.getText());
        assertEquals(lastSeq + 1, sent.getSeq());
        // Different ids show that the pending copy was replaced by the server's copy rather than
        // updated in place.
        assertNotEquals(sending.getId(), sent.getId());
        // One entry, not two: the server's copy took the pending copy's place in the list.
        assertEquals(1, messages.getMessageList().size());
        assertEquals(sent.getId(), messages.getMessageList().get(0).getId());
        // Undoes foreground() above.
        device.background();
    }

    /**
     * Checks that fetching a second channel from seq 0 leaves the entered channel's stored
     * messages as they were.
     */
    @Test
    public void fetchingAnotherChannelKeepsTheEnteredChannelsStoredMessages() throws Exception {
        Device device = Device.start();
        MultiTenantItem alice = device.signIn("alice@acme.example", "alice-pass");
        DataComponent.getChannelRepository(alice).fetchChannelList().timeout(30, TimeUnit.SECONDS).blockingGet();
        MessageRepository messages = DataComponent.getMessageRepository(alice);
        messages.init("601");
        // Fetches 601 from seq 0 with a limit of 50 and keeps how many came back.
        int stored = messages.fetchMessage("601", MessageQueryType.After, 0, 50).timeout(30, TimeUnit.SECONDS).blockingGet().size();

        // The direct channel's seqs overlap the entered channel's.
        messages.fetchMessage("602", MessageQueryType.After, 0, 50).timeout(30, TimeUnit.SECONDS).blockingGet();

        // With at least three messages, a loss caused by the second fetch would show in the count.
        assertTrue(stored >= 3);
        // getMessage reads 601 again after the 602 fetch. If messages from 602 with the same seqs
        // had displaced 601's, fewer than the stored count would return.
        assertEquals(stored, messages.getMessage("601", MessageQueryType.After, 0, 50).timeout(30, TimeUnit.SECONDS).blockingGet().size());
    }
}
