package com.dorvitro.messenger.ui.channel;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.login.LoginScreens;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.testing.StandInMember;
import com.dorvitro.messenger.ui.launcher.AppStart;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Bob forwards Alice's message from General to Sales, picked in the forward list; Sales opens
 * with the message ready, and once sent the server holds it there as a forward of Alice's message
 * from General, which Sales' list shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ForwardTest {
    private StandInMember alice;
    private StandInMember carol;
    private ChannelActivity general;

    @Before
    public void setUp() throws Exception {
        general = ChannelScreens.openFromList(ChannelScreens.mainScreen("bob@acme.example", "bob-pass"), "General");
        alice = StandInMember.signIn("acme.service.example", "alice@acme.example", "alice-pass");
        // Carol is used only to read Sales' logs from the server.
        carol = StandInMember.signIn("acme.service.example", "carol@acme.example", "carol-pass");
    }

    @After
    public void tearDown() {
        AppStart.stop();
    }

    @Test
    public void aMessageForwardedToAnotherChannelArrivesThere() throws Exception {
        String word = "pass it on " + System.nanoTime();
        String id = alice.postText("601", word);
        // The menu is opened only once Alice's message shows in Bob's list.
        ChannelScreens.seeMessage(general, word, word);

        ChannelScreens.messageMenu(general, word, "Forward");
        LoginScreens.waitFor("the forward list", () -> ChannelScreens.shows(general, "Sales"));
        View row = ChannelScreens.textView(general, "Sales");
        // Climbs from the "Sales" text up to the list's direct child, the row view that gets the
        // click.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        ChannelScreens.drainStarted();
        row.performClick();
        // Starts Sales from the intent the row click produced, so it opens with the forward ready.
        ChannelActivity sales = ChannelScreens.start(ChannelActivity.class, AppStart.awaitStarted(general));
        // The send button being enabled marks the forward as loaded and ready to send.
        LoginScreens.waitFor("the message ready to forward", () -> sales.findViewById(R.id.btn_send).isEnabled());
        sales.findViewById(R.id.btn_send).performClick();

        JsonObject forward = ChannelScreens.waitForValue("the forward in Sales", () -> SendTextTest.last(carol.logs("603"), word));
        assertEquals(9, forward.get("type").getAsInt());
        // The text field is itself a JSON string and is parsed a second time.
        JsonObject text = JsonParser.parseString(forward.get("text").getAsString()).getAsJsonObject();
        assertEquals("General", text.get("channelTitle").getAsString());
        assertEquals(id, text.getAsJsonObject("log").get("id").getAsString());
        ChannelScreens.seeMessage(sales, word, word);
    }
}
