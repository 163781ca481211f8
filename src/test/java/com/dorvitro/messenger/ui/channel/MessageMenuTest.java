/*
 * Robolectric test of the long-press message menu in General ("601") for Alice, with Bob both
 * posting and reading the server's logs. Bob's message is checked first: its menu offers Reply but
 * neither Edit nor Delete. Then one message Alice sends goes through Copy, Reply, Edit and Delete
 * in that order, each checked both in the stored log and in the app's list. The log and text
 * helpers poll Bob's logs for the message's server id.
 */
package com.dorvitro.messenger.ui.channel;

import static com.dorvitro.messenger.ui.channel.ChannelScreens.messageMenu;
import static com.dorvitro.messenger.ui.channel.ChannelScreens.waitForText;
import static com.dorvitro.messenger.ui.channel.ChannelScreens.waitForValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;

import com.dorvitro.login.LoginScreens;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.testing.StandInMember;
import com.dorvitro.messenger.ui.launcher.AppStart;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The menu of a message Alice sent copies its text, replies to it, edits it and deletes it;
 * the server holds the reply, the new text and the deletion, and the list follows. Bob's messages
 * offer no edit or delete to her.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageMenuTest {
    private StandInMember bob;
    private ChannelActivity channel;

    @Before
    public void setUp() throws Exception {
        channel = ChannelScreens.openFromList(ChannelScreens.mainScreen("alice@acme.example", "alice-pass"), "General");
        bob = StandInMember.signIn("acme.service.example", "bob@acme.example", "bob-pass");
    }

    @After
    public void tearDown() {
        AppStart.stop();
    }

    @Test
    public void copyReplyEditAndDeleteFromTheMessageMenu() throws Exception {
        // Another member's message can be answered but not changed.
        String bobs = "from bob " + System.nanoTime();
        bob.postText("601", bobs);
        ChannelScreens.seeMessage(channel, bobs, bobs);
        ChannelScreens.textView(channel, bobs).performLongClick();
        AppStart.idle(300);
        List<String> items = ChannelScreens.menuItems();
        // The item list is printed if the check fails.
        assertTrue(items.toString(), items.contains("Reply") && !items.contains("Edit") && !items.contains("Delete"));
        // The menu is closed so the next long press opens a fresh one.
        ShadowDialog.getLatestDialog().dismiss();

        String word = "menu " + System.nanoTime();
        ChannelScreens.send(channel, word);
        String id = waitForValue("the message on the server", () -> SendTextTest.last(bob.logs("601"), word)).get("id").getAsString();
        ChannelScreens.seeMessage(channel, word, word);
        // Waits for the list entry to carry the server's id, so the menu actions below work on the
        // stored message.
        LoginScreens.waitFor("the server's copy in the list", () -> ChannelScreens.messages(channel).stream().anyMatch(m -> id.equals(m.getId())));

        messageMenu(channel, word, "Copy");
        ClipboardManager clipboard = (ClipboardManager) channel.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(word, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        messageMenu(channel, word, "Reply");
        ChannelScreens.send(channel, "answer to " + word);
        JsonObject reply = waitForValue("the reply on the server", () -> SendTextTest.last(bob.logs("601"), "answer to " + word));
        assertEquals(10, reply.get("type").getAsInt());
        // The reply is stored as a new log pointing at the original id, with the answer inside its
        // JSON text.
        assertEquals(id, reply.get("originalLogId").getAsString());
        assertEquals("answer to " + word, JsonParser.parseString(reply.get("text").getAsString()).getAsJsonObject().get("text").getAsString());
        waitForText(channel, "answer to " + word);

        messageMenu(channel, word, "Edit");
        EditText input = channel.findViewById(R.id.input);
        // Edit loads the old text into the input; sending then replaces the text of the same log.
        LoginScreens.waitFor("the text to edit in the input", () -> input.getText().toString().equals(word));
        ChannelScreens.send(channel, "edited " + word);
        LoginScreens.waitFor("the new text on the server", () -> text(id).equals("edited " + word));
        // The list marks the changed message with an "(edited)" suffix.
        waitForText(channel, "edited " + word + " (edited)");

        messageMenu(channel, "edited " + word, "Delete");
        // Delete asks first; btnOk confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        // The log keeps its id; the wait ends once the lowest bit of its flags is set.
        LoginScreens.waitFor("the deletion on the server", () -> (log(id).get("flags").getAsInt() & 1) != 0);
        LoginScreens.waitFor("the text gone from the list", () -> !ChannelScreens.shows(channel, "edited " + word + " (edited)"));
    }

    /**
     * Polls Bob's logs until one has the given id, then returns it.
     */
    private JsonObject log(String id) {
        return waitForValue("the log " + id, () -> {
            for (com.google.gson.JsonElement e : bob.logs("601")) {
                if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
                    return e.getAsJsonObject();
                }
            }
            return null;
        });
    }

    private String text(String id) {
        return log(id).get("text").getAsString();
    }
}
