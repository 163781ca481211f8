/*
 * Stores messages in one account's Realm and reads them back by channel and seq: pages before or
 * after a seq, the last message, single lookups, updates and removals. The data mixes in a second
 * channel with a clashing seq and an unsent message at seq 0, so each query must stay inside its
 * channel and range.
 */
package com.dorvitro.messenger.data.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.dorvitro.messenger.data.RealmComponent;
import com.dorvitro.messenger.data.StoreKeys;
import com.dorvitro.messenger.domain.MessageQueryType;
import com.dorvitro.messenger.entity.message.Message;
import com.dorvitro.messenger.entity.message.MessageContentText;
import com.dorvitro.messenger.entity.message.MessageType;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class MessageDatabaseImplTest {

    private RealmConfiguration account;

    @Before
    public void setUp() throws Exception {
        StoreKeys.prepare(RuntimeEnvironment.getApplication());
        Realm.init(RuntimeEnvironment.getApplication());
        account = RealmComponent.getDatabaseConfig("t1", UUID.randomUUID().toString());
    }

    @Test
    public void storesMessagesAndReadsPagesAroundASeq_perAccount() {
        MessageDatabase database = new MessageDatabaseImpl(account);
        List<Message> messages = new ArrayList<>();
        for (long seq = 1; seq <= 10; seq++) {
            messages.add(message("c1", "m" + seq, seq, "text " + seq));
        }
        messages.add(message("c2", "x1", 4, "other channel"));
        messages.add(message("c1", "unsent", 0, "no seq yet"));
        // Channel c1 holds seqs 1 to 10 plus one unsent message at 0; c2 has one message at seq 4.
        database.addAll(messages);

        // Before 6 with limit 3 gives the three nearest lower seqs, newest first; After 6 gives 7,
        // 8 and 9 in ascending order. Neither page includes 6 itself.
        assertEquals(Arrays.asList(5L, 4L, 3L), seqs(database.getMessageList("c1", MessageQueryType.Before, 6, 3).timeout(5, TimeUnit.SECONDS).blockingGet()));
        assertEquals(Arrays.asList(7L, 8L, 9L), seqs(database.getMessageList("c1", MessageQueryType.After, 6, 3).timeout(5, TimeUnit.SECONDS).blockingGet()));
        // The last message is c1's seq 10, and the lookup at seq 4 returns c1's text, not c2's.
        assertEquals(10L, database.getLastMessage("c1").timeout(5, TimeUnit.SECONDS).blockingGet().getSeq());
        assertEquals("text 4", database.getMessage("c1", 4).timeout(5, TimeUnit.SECONDS).blockingGet().getText());

        MessageDatabase otherAccount = new MessageDatabaseImpl(RealmComponent.getDatabaseConfig("t1", UUID.randomUUID().toString()));
        // hasMessage covers the whole store, and a store under a new member id has none.
        assertFalse(otherAccount.hasMessage().timeout(5, TimeUnit.SECONDS).blockingGet());
    }

    @Test
    public void updateReplacesAndRemoveDeletesTheMessage() {
        MessageDatabase database = new MessageDatabaseImpl(account);
        database.add(message("c1", "m1", 1, "before"));
        database.add(message("c1", "m2", 2, "second"));
        database.update(message("c1", "m1", 1, "after"));
        // remove takes the seq first and the channel id second.
        database.remove(2, "c1");

        // After 0 with limit 10 spans every sent seq in c1, so a single result shows m2 gone and
        // m1 updated in place.
        List<Message> stored = database.getMessageList("c1", MessageQueryType.After, 0, 10).timeout(5, TimeUnit.SECONDS).blockingGet();
        assertEquals(1, stored.size());
        assertEquals("after", stored.get(0).getText());
        assertTrue(database.hasMessage().timeout(5, TimeUnit.SECONDS).blockingGet());
    }

    private static Message message(String channelId, String id, long seq, String text) {
        // The constructor takes no channel id, so it is set afterwards; every message here is TEXT
        // with sender "sender".
        Message message = new Message(MessageType.TEXT, id, seq, new MessageContentText(text), "sender", null, null);
        message.setChannelId(channelId);
        return message;
    }

    private static List<Long> seqs(List<Message> messages) {
        List<Long> seqs = new ArrayList<>();
        for (Message message : messages) {
            seqs.add(message.getSeq());
        }
        return seqs;
    }
}
