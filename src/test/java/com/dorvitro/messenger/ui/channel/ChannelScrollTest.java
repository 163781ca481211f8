/*
 * Checks paging in a channel longer than one page. Bob creates two new channels with Alice and
 * posts 140 messages to each, and Alice's read mark is set to the end of only one of them. The
 * unread channel opens at her first unread message, so the list is pushed down. The read channel
 * opens at its last page, so the list is pushed up. After each push, the seqs the app holds must
 * equal the server's full list in the same order.
 */
package com.dorvitro.messenger.ui.channel;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.login.LoginScreens;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.entity.message.Message;
import com.dorvitro.messenger.testing.StandInMember;
import com.dorvitro.messenger.ui.launcher.AppStart;
import com.dorvitro.messenger.ui.main.MainActivity;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A channel longer than a page: pushing past the last row loads the newer messages below, pushing
 * past the first row loads the older ones above, each in order.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelScrollTest {
    /**
     * Path prefix of the server's messenger API, used when setting the read mark.
     */
    private static final String API = "/messenger/v1/api";

    @After
    public void tearDown() {
        AppStart.stop();
    }

    @Test
    public void pushingPastTheLastRowLoadsNewerBelowAndPastTheFirstOlderAbove() throws Exception {
        AppStart.startProcess();
        StandInMember bob = StandInMember.signIn("acme.service.example", "bob@acme.example", "bob-pass");
        // A random 8-character suffix makes both titles unique, so the channel list finds these
        // channels and no older ones.
        String suffix = UUID.randomUUID().toString().substring(0, 8);
        String unread = bob.createChannel("{\"title\":\"Unread " + suffix + "\",\"description\":\"\",\"memberIds\":[\"501\"]}");
        String read = bob.createChannel("{\"title\":\"Read " + suffix + "\",\"description\":\"\",\"memberIds\":[\"501\"]}");
        // Both channels receive 140 messages, posted in alternation.
        for (int i = 1; i <= 140; i++) {
            bob.postText(unread, "unread " + i);
            bob.postText(read, "read " + i);
        }
        // Read after all posts, these lists are the expected seqs in the order the server returns
        // its logs.
        List<Long> unreadSeqs = seqsOnServer(bob, unread);
        List<Long> readSeqs = seqsOnServer(bob, read);
        // Alice signs in through the API only to set her read mark on the read channel. The unread
        // channel gets no mark, so it opens at its first message.
        StandInMember.signIn("acme.service.example", "alice@acme.example", "alice-pass").call("PUT",
                API + "/channel/" + read + "/member/seq", "{\"readSeq\":" + readSeqs.get(readSeqs.size() - 1) + "}");
        MainActivity main = ChannelScreens.mainScreen("alice@acme.example", "alice-pass");

        // Opened at her first unread message: the newer ones come in below as she pushes down.
        ChannelActivity first = ChannelScreens.openFromList(main, "Unread " + suffix);
        // A 100000-pixel push overshoots any row, so each step drives the list to its end and asks
        // for the next page.
        pushUntilAllShown(first, 100000, unreadSeqs.size());
        // Comparing whole lists checks order and catches gaps and duplicates at the same time.
        assertEquals(unreadSeqs, seqsShown(first));

        // Read to the end, opened at its last page: the older ones come in above as she pushes up.
        ChannelActivity second = ChannelScreens.openFromList(main, "Read " + suffix);
        pushUntilAllShown(second, -100000, readSeqs.size());
        assertEquals(readSeqs, seqsShown(second));
    }

    /**
     * Each poll scrolls by dy and idles 400 ms so a page can load. It stops once the adapter holds
     * at least count messages.
     */
    private static void pushUntilAllShown(ChannelActivity channel, int dy, int count) {
        RecyclerView list = channel.findViewById(R.id.channellog_list);
        LoginScreens.waitFor(count + " messages in the list", () -> {
            list.scrollBy(0, dy);
            AppStart.idle(400);
            return ChannelScreens.messageCount(channel) >= count;
        });
    }

    private static List<Long> seqsShown(ChannelActivity channel) {
        List<Long> seqs = new ArrayList<>();
        for (Message message : ChannelScreens.messages(channel)) {
            seqs.add(message.getSeq());
        }
        return seqs;
    }

    /**
     * Collects each log's seq in the order the server's array lists them.
     */
    private static List<Long> seqsOnServer(StandInMember member, String channelId) throws Exception {
        List<Long> seqs = new ArrayList<>();
        for (JsonElement log : member.logs(channelId)) {
            seqs.add(log.getAsJsonObject().get("seq").getAsLong());
        }
        return seqs;
    }
}
