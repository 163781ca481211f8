/*
 * Robolectric tests in which bob posts into channel 601 and the member signed in on the main
 * screen opens General, then the link or file gathering views from its more menu. The tests wait
 * for the posted link, the uploaded file or the command answers to appear there. One test rewrites
 * the StandInServer's stored reply for a command so that bob's ten calls produce answers carrying
 * a link. It restores the plain reply in a finally block, even if a call fails. tearDown stops the
 * app after each test.
 */
package com.dorvitro.messenger.ui.search.gather;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.testing.StandInMember;
import com.dorvitro.messenger.ui.channel.ChannelActivity;
import com.dorvitro.messenger.ui.channel.ChannelScreens;
import com.dorvitro.messenger.ui.launcher.AppStart;
import com.dorvitro.messenger.ui.main.MainActivity;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/**
 * The files and links gathered in a channel, opened from the channel's drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class GatherTest {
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
    public void theDrawerGathersTheChannelsLinksAndDocuments() throws Exception {
        long n = System.nanoTime();
        // The same suffix n goes into both the link and the file name, so each wait matches only
        // this run's posts.
        bob.postText("601", "minutes at https://wiki.example/meeting-" + n);
        bob.postFile("601", "roadmap-" + n + ".pdf", "application/pdf", "%PDF-1.4 roadmap".getBytes(StandardCharsets.US_ASCII));

        ChannelActivity channel = ChannelScreens.openFromList(main, "General");
        channel.findViewById(R.id.more_menu_link).performClick();
        ChannelScreens.waitForText(channel, "https://wiki.example/meeting-" + n);

        // Back closes the link view before the file view is opened from the same menu.
        channel.onBackPressed();
        channel.findViewById(R.id.more_menu_file).performClick();
        AppStart.idle(500);
        ViewGroup tabs = channel.findViewById(R.id.gather_tab_view);
        String documents = channel.getString(R.string.gather_tab_title_document);
        // Clicks each tab whose label equals the localized document title. Each child of the tab
        // view is cast to TextView.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (documents.contentEquals(((TextView) tabs.getChildAt(i)).getText())) {
                tabs.getChildAt(i).performClick();
            }
        }
        ChannelScreens.waitForText(channel, "roadmap-" + n + ".pdf");
    }

    /** The app's answers with a link are gathered with their buttons; scrolled, each card keeps only its own. */
    @Test
    public void eachGatheredAnswerShowsItsButtonsOnceAsTheListScrolls() throws Exception {
        long n = System.nanoTime();
        // The reply text keeps its {member} placeholder and adds a link with this run's suffix.
        StandInServer.editData(data -> coffeeText(data, "Coffee at https://cafe.example/" + n + ", {member}?"));
        try {
            // Each call runs the /coffee command in channel 601, giving ten answers that carry the
            // same link.
            for (int i = 0; i < 10; i++) {
                bob.call("POST", "/messenger/v1/api/commands/713", "{\"channelId\":\"601\",\"commandRequest\":\"/coffee\"}");
            }
        } finally {
            StandInServer.editData(data -> coffeeText(data, "Coffee, {member}?"));
        }

        ChannelActivity channel = ChannelScreens.openFromList(main, "General");
        channel.findViewById(R.id.more_menu_link).performClick();
        ChannelScreens.waitForText(channel, "https://cafe.example/" + n);
        RecyclerView list = channel.findViewById(R.id.gathering_recycler_view);
        // Scrolls eight times by 400 pixels, idling 300 ms after each step. At every stop, each
        // visible row showing the link must hold exactly one "Order one" button, so a recycled row
        // cannot keep buttons bound for an earlier card.
        for (int step = 0; step < 8; step++) {
            list.scrollBy(0, 400);
            AppStart.idle(300);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (!found(list.getChildAt(i), "https://cafe.example/" + n).isEmpty()) {
                    assertEquals(1, found(list.getChildAt(i), "Order one").size());
                }
            }
        }
    }

    /**
     * Collects the views under row whose displayed text contains text. Android's
     * FIND_VIEWS_WITH_TEXT match ignores case. An empty list means the row does not show the text.
     */
    private static ArrayList<View> found(View row, String text) {
        ArrayList<View> found = new ArrayList<>();
        row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    /**
     * Follows the first tenant, its first integration app and its third command (index 2), then
     * overwrites that command's reply text. A missing step in the path ends in a
     * NullPointerException.
     */
    private static void coffeeText(JsonObject data, String text) {
        data.getAsJsonArray("tenants").get(0).getAsJsonObject().getAsJsonArray("integrationApps").get(0).getAsJsonObject()
                .getAsJsonArray("commands").get(2).getAsJsonObject().getAsJsonObject("reply").addProperty("text", text);
    }
}
