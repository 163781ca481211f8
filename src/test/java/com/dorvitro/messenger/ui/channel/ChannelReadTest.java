/*
 * Drives the channel screen while a second member, Bob, acts through direct server calls and Alice
 * uses the app. setUp brings Alice to the main screen the way ChannelScreens.mainScreen does, with
 * her web socket connected, and then signs Bob in. The tests cover three things: message order
 * together with the unread line and Alice's read mark, messages arriving live with unread counts
 * that follow Bob's read mark, and a title change shown as a system message. readSeq and lastSeq
 * query the server. rowOf and textsOf read one row of a RecyclerView, and CommandTest uses them
 * too.
 */
package com.dorvitro.messenger.ui.channel;

import static com.dorvitro.messenger.ui.channel.ChannelScreens.messages;
import static com.dorvitro.messenger.ui.channel.ChannelScreens.shows;
import static com.dorvitro.messenger.ui.channel.ChannelScreens.texts;
import static com.dorvitro.messenger.ui.channel.ChannelScreens.textView;
import static com.dorvitro.messenger.ui.channel.ChannelScreens.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvitro.login.LoginScreens;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.entity.message.Message;
import com.dorvitro.messenger.entity.message.MessageType;
import com.dorvitro.messenger.testing.StandInMember;
import com.dorvitro.messenger.ui.launcher.AppStart;
import com.dorvitro.messenger.ui.main.MainActivity;
import com.google.gson.JsonElement;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A channel opened from the channel list (and by the viewChannel action) shows its messages
 * in order, with the line above those not read yet; messages others send arrive over the web
 * socket; the count of members who have not read a message follows their read marks.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelReadTest {
    /**
     * Bob posts messages and moves read marks only through the server API, never through the app.
     */
    private StandInMember bob;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = ChannelScreens.mainScreen("alice@acme.example", "alice-pass");
        bob = StandInMember.signIn("acme.service.example", "bob@acme.example", "bob-pass");
    }

    @After
    public void tearDown() {
        AppStart.stop();
    }

    @Test
    public void aChannelFromTheListShowsItsMessagesInOrderBelowTheUnreadLine() throws Exception {
        // The nanoTime suffix makes the text match only the message posted here.
        String unread = "while you were away " + System.nanoTime();
        // Posted before Alice opens the channel, so the message is still unread when the list
        // loads.
        bob.postText("601", unread);

        ChannelActivity channel = ChannelScreens.openFromList(main, "General");
        waitForText(channel, unread);

        List<Message> shown = messages(channel);
        // A strict comparison also rejects duplicates: seqs 3, 4, 4 fail when i is 2.
        for (int i = 1; i < shown.size(); i++) {
            assertTrue("in seq order: " + shown, shown.get(i - 1).getSeq() < shown.get(i).getSeq());
        }
        assertEquals("Welcome to the General channel", shown.get(0).getText());
        assertEquals(unread, shown.get(shown.size() - 1).getText());

        // The last message is Bob's, so its sender is his member id.
        assertEquals("502", shown.get(shown.size() - 1).getSenderId());
        // The unread line sits in the row of Bob's message, above it.
        List<String> rowTexts = textsOf(rowOf(textView(channel, unread)));
        // Index 0 means "New messages" is the first visible text of the row, so it sits above the
        // message text.
        assertEquals(rowTexts.toString(), 0, rowTexts.indexOf("New messages"));

        // Reading the channel moves Alice's read mark on the server to Bob's message.
        LoginScreens.waitFor("Alice's read mark", () -> readSeq("501") == shown.get(shown.size() - 1).getSeq());
    }

    @Test
    public void messagesOfOthersArriveWhileTheChannelIsOpenAndTheUnreadCountsFollowReadMarks() throws Exception {
        ChannelActivity channel = ChannelScreens.openByAction("601");
        String mine = "who has read this " + System.nanoTime();
        ChannelScreens.send(channel, mine);
        waitForText(channel, mine);
        // Bob and Carol have not read it yet.
        LoginScreens.waitFor("two unread", () -> textsOf(rowOf(textView(channel, mine))).contains("2"));

        // lastSeq is Alice's message here, so Bob's mark covers it and the count drops from 2 to
        // 1.
        bob.call("PUT", "/messenger/v1/api/channel/601/member/seq", "{\"readSeq\":" + lastSeq() + "}");
        LoginScreens.waitFor("one unread", () -> textsOf(rowOf(textView(channel, mine))).contains("1"));

        String answer = "read it " + System.nanoTime();
        bob.postText("601", answer);
        waitForText(channel, answer);
        Message last = messages(channel).get(messages(channel).size() - 1);
        assertEquals(answer, last.getText());
        assertEquals("502", last.getSenderId());
    }

    @Test
    public void aChangeOfTheChannelShowsAsASystemMessage() throws Exception {
        ChannelActivity channel = ChannelScreens.openFromList(main, "General");
        String title = "General " + System.nanoTime();
        try {
            // The finally block renames the channel back to "General", which the other tests look
            // for in the channel list.
            bob.call("PUT", "/messenger/v1/api/channel/601", "{\"title\":\"" + title + "\"}");
            // The system message names Bob with his display name and handle and quotes the new
            // title.
            waitForText(channel, "Bob Lee [bob] changed the chat room name to \"" + title + "\"");
            Message last = messages(channel).get(messages(channel).size() - 1);
            assertEquals(MessageType.SYSTEM, last.getType());
        } finally {
            bob.call("PUT", "/messenger/v1/api/channel/601", "{\"title\":\"General\"}");
        }
    }

    /**
     * Takes the seq of the last entry in the logs array Bob receives for the channel.
     */
    private long lastSeq() throws Exception {
        com.google.gson.JsonArray logs = bob.logs("601");
        return logs.get(logs.size() - 1).getAsJsonObject().get("seq").getAsLong();
    }

    /**
     * Looks up the member's readSeq in the channel's seq list and returns -1 when the member is
     * absent. A failing call becomes an AssertionError.
     */
    private long readSeq(String memberId) {
        try {
            for (JsonElement read : bob.call("GET", "/messenger/v1/api/channel/601/members/seq", null)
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

    /**
     * Climbs parents until it reaches the direct child of the RecyclerView. A view outside any
     * RecyclerView ends in an exception at the top of the view tree.
     */
    static View rowOf(View view) {
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    static List<String> textsOf(View view) {
        List<String> texts = new java.util.ArrayList<>();
        collect(view, texts);
        return texts;
    }

    /**
     * Walks the tree depth first and skips INVISIBLE and GONE views along with their children.
     * Empty text views are left out, and no-break spaces become plain spaces so the texts compare
     * with typed strings.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\u00a0', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
