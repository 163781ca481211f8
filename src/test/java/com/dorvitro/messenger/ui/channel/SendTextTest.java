package com.dorvitro.messenger.ui.channel;

import static com.dorvitro.messenger.ui.channel.ChannelScreens.messages;
import static com.dorvitro.messenger.ui.channel.ChannelScreens.waitForText;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.dorvitro.login.LoginScreens;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.entity.message.Message;
import com.dorvitro.messenger.entity.message.MessageSendingStatus;
import com.dorvitro.messenger.testing.StandInMember;
import com.dorvitro.messenger.ui.launcher.AppStart;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Text typed in the channel with an emoji and a code block reaches the server in the message
 * format (emoji short code, code block fences) and the list shows it as sent.
 */
@RunWith(RobolectricTestRunner.class)
public class SendTextTest {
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
    public void anEmojiAndACodeBlockAreSentInTheMessageFormat() {
        String word = "check " + System.nanoTime();
        ChannelScreens.send(channel, word + " \u231A\n```\nint x = 1;\n```");

        JsonObject stored = ChannelScreens.waitForValue("the message on the server", () -> last(bob.logs("601"), word));
        assertEquals(word + " :watch:\n```\nint x = 1;\n```", stored.get("text").getAsString());

        // The list shows it as sent: the emoji back as the emoji, the code block in a view of its own.
        ChannelScreens.seeMessage(channel, word, word + " \u231A");
        waitForText(channel, "int x = 1;");
        LoginScreens.waitFor("the server's copy in the list", () -> {
            Message last = messages(channel).get(messages(channel).size() - 1);
            return stored.get("id").getAsString().equals(last.getId()) && last.getSendStatus() == MessageSendingStatus.SENT;
        });
        assertEquals("", ((EditText) channel.findViewById(R.id.input)).getText().toString());
    }

    /** The newest log on the server whose text holds the word, or null. */
    static JsonObject last(JsonArray logs, String word) {
        for (int i = logs.size() - 1; i >= 0; i--) {
            JsonObject log = logs.get(i).getAsJsonObject();
            if (log.get("text").getAsString().contains(word)) {
                return log;
            }
        }
        return null;
    }
}
