/*
 * Tests the main screen's all-channels tab against live server data. setUp starts the app process
 * and signs two accounts in directly at the server. alice creates a channel with a random title
 * that includes member 502; the app is then signed in as that same member and the tab is opened.
 * Each test acts on that channel's row and checks both the server state, read through the push,
 * channel and members helpers, and the row itself. tearDown stops the app and, if 502 is still a
 * member, takes it out through bobsWebApp, so the account does not keep collecting these channels.
 */
package com.dorvitro.messenger.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.dorvitro.dialog.CommonDialog;
import com.dorvitro.messenger.R;
import com.dorvitro.login.LoginScreens;
import com.dorvitro.messenger.testing.StandInMember;
import com.dorvitro.messenger.ui.channel.ChannelScreens;
import com.dorvitro.messenger.ui.launcher.AppStart;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.mockwebserver.MockWebServer;
import standin.server.StandInServer;

/**
 * The all-channels tab lists Bob's channels with their unread counts and mentions; its
 * long-press menu acts on the server and the list follows.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelListTest {
    /**
     * Base path of the messenger REST calls the tests make directly, outside the app.
     */
    private static final String API = "/messenger/v1/api";

    private StandInMember alice;
    /**
     * A direct server session for the same account the app signs in as; it reads and undoes that
     * member's server state without the UI.
     */
    private StandInMember bobsWebApp;
    /** A channel Alice made with Bob before the app starts. */
    private String alicesTitle;
    /**
     * Id returned by createChannel; every helper call and tearDown work on it.
     */
    private String alicesId;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppStart.startProcess();
        alice = StandInMember.signIn("acme.service.example", "alice@acme.example", "alice-pass");
        bobsWebApp = StandInMember.signIn("acme.service.example", "bob@acme.example", "bob-pass");
        // The random eight-character suffix keeps the row title unique across runs, since tearDown
        // removes the member but does not delete the channel.
        alicesTitle = "Alice's " + UUID.randomUUID().toString().substring(0, 8);
        // The JSON body is built by concatenation. The title holds an apostrophe but no double
        // quote or backslash, so it needs no escaping.
        alicesId = alice.createChannel(
                "{\"title\":\"" + alicesTitle + "\",\"description\":\"\",\"memberIds\":[\"502\"]}");
        main = ChannelScreens.mainScreen("bob@acme.example", "bob-pass");
        AppStart.openTab(main, MainTab.AllChannelList);
    }

    @After
    public void tearDown() throws IOException {
        AppStart.stop();
        // members() returns the member list as raw JSON text, so this is a substring check for
        // "502".
        if (members(alicesId).contains("502")) {
            bobsWebApp.call("PUT", API + "/channel/" + alicesId + "/member", null);
        }
    }

    /** Bob's push setting for the channel as the server holds it. */
    private String push(String channelId) {
        // Walks the favorites' channels to the one with the matching channelId, then to its
        // preference whose category is "notification", and returns value.push. It returns null
        // when either is absent. IOException is rethrown unchecked so the helper can run inside
        // waitFor lambdas.
        try {
            for (JsonElement c : bobsWebApp.call("GET", API + "/members/me/favorites", null)
                    .getAsJsonObject().getAsJsonObject("content").getAsJsonArray("channels")) {
                if (channelId.equals(c.getAsJsonObject().get("channelId").getAsString())) {
                    for (JsonElement p : c.getAsJsonObject().getAsJsonArray("preferences")) {
                        if ("notification".equals(p.getAsJsonObject().get("category").getAsString())) {
                            return p.getAsJsonObject().getAsJsonObject("value").get("push").getAsString();
                        }
                    }
                }
            }
            return null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * In getCompoundDrawables the array is left, top, right, bottom; the tests read index 2, the
     * right one, as the notification-off icon.
     */
    private static TextView title(View row) {
        return row.findViewById(R.id.item_title);
    }

    @Test
    public void theListShowsUnreadAndMentionsAndItsMenuTurnsNotificationsOff() throws IOException {
        // The text opens with a link that mentions member 502, so the row should show the mention
        // mark as well as an unread count.
        alice.postText(alicesId, "[@Bob Lee](dorvitro://100/members/502 \"member\") the plan is ready");
        // The server's count is read first; the row must then show exactly that number, for
        // example "2" when the server holds 2.
        int unreadOnServer = channel(alicesId).get("unreadCount").getAsInt();
        assertTrue(unreadOnServer > 0);

        LoginScreens.waitFor("the row to count it", () -> String.valueOf(unreadOnServer)
                .equals(((TextView) ChannelScreens.row(main, alicesTitle).findViewById(R.id.unread_count)).getText().toString()));
        View row = ChannelScreens.row(main, alicesTitle);
        assertEquals(View.VISIBLE, row.findViewById(R.id.unread_count).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.mention_image).getVisibility());
        assertNull("no notification-off icon", title(row).getCompoundDrawables()[2]);

        row.performLongClick();
        ChannelScreens.choose(main.getString(R.string.channel_turn_off_noti));
        // Turning notifications off must leave push set to "never" on the server before the row's
        // icon is checked.
        LoginScreens.waitFor("the server to hold it", () -> "never".equals(push(alicesId)));
        LoginScreens.waitFor("the notification-off icon", () -> title(ChannelScreens.row(main, alicesTitle)).getCompoundDrawables()[2] != null);
    }

    @Test
    public void theListFetchesItsChannelsAgainOnceADroppedSocketIsBack() {
        // row() waits until the channel is listed, and idling lets the first loads settle.
        // Requests logged after the handler is attached then come from the reconnect, not from
        // start-up.
        ChannelScreens.row(main, alicesTitle);
        AppStart.idle(2000);
        // The requests reaching the stand-in, as its server logs them.
        List<String> requests = new CopyOnWriteArrayList<>();
        // Collects MockWebServer's log messages. A CopyOnWriteArrayList is used because the server
        // logs on its own threads while waitFor reads the list.
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                requests.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        Logger serverLog = Logger.getLogger(MockWebServer.class.getName());
        // MockWebServer logs each received request at INFO on its class logger. The level is
        // raised only for the capture, then the handler is removed and the level set to WARNING,
        // so later tests record nothing.
        serverLog.setLevel(Level.INFO);
        serverLog.addHandler(handler);
        try {
            StandInServer.dropSockets();
            // The match needs the "?" after the favorites path, so only the list fetch with its
            // query string counts.
            LoginScreens.waitFor("the channel list fetched again", () -> requests.stream()
                    .anyMatch(r -> r.contains(" received request: GET " + API + "/members/me/favorites?")));
        } finally {
            serverLog.removeHandler(handler);
            serverLog.setLevel(Level.WARNING);
        }
    }

    @Test
    public void leavingAChannelTakesBobOutOnTheServerAndOffTheList() {
        ChannelScreens.row(main, alicesTitle).performLongClick();
        ChannelScreens.choose(main.getString(R.string.channel_leave));
        // A warning may come before the confirmation: OK on each.
        Dialog confirmed = null;
        // At most two OK presses. previous keeps the loop from pressing the same dialog twice, and
        // only a showing CommonDialog is pressed; when only one dialog comes, the second pass does
        // nothing.
        for (int i = 0; i < 2; i++) {
            Dialog previous = confirmed;
            AppStart.idle(1000);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof CommonDialog && dialog != previous && dialog.isShowing()) {
                dialog.findViewById(com.dorvitro.dialog.R.id.btnOk).performClick();
                confirmed = dialog;
            }
        }
        // The server must no longer list member 502 before the row's removal is checked.
        LoginScreens.waitFor("the server to take Bob out", () -> !members(alicesId).contains("502"));
        LoginScreens.waitFor("the row to go", () -> !ChannelScreens.shows(main, alicesTitle));
    }

    @Test
    public void aChannelMarkedAsReadCanBeHidden() {
        // The channel's first message (Alice made it) is unread: it is marked read first.
        ChannelScreens.row(main, alicesTitle).performLongClick();
        ChannelScreens.choose(main.getString(R.string.channel_clear_unread_count));
        // The menu action must bring the server's unreadCount to 0 before hiding is tried.
        LoginScreens.waitFor("the server to hold it read", () -> channel(alicesId).get("unreadCount").getAsInt() == 0);

        LoginScreens.waitFor("the unread count to go", () -> ChannelScreens.row(main, alicesTitle).findViewById(R.id.unread_count).getVisibility() != View.VISIBLE);
        ChannelScreens.row(main, alicesTitle).performLongClick();
        ChannelScreens.choose(main.getString(R.string.channel_hide));
        // displayed turns false on the server, as seen through bobsWebApp, when the channel is
        // hidden for that member.
        LoginScreens.waitFor("the server to hide it for Bob", () -> !channel(alicesId).get("displayed").getAsBoolean());
        LoginScreens.waitFor("the row to go", () -> !ChannelScreens.shows(main, alicesTitle));
    }

    /**
     * The channel's content object as seen by bobsWebApp, so unreadCount and displayed are that
     * member's values.
     */
    private JsonObject channel(String channelId) {
        try {
            return bobsWebApp.call("GET", API + "/channel/" + channelId, null).getAsJsonObject().getAsJsonObject("content");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Read through alice's session; it returns the raw JSON text, so callers test membership with
     * contains.
     */
    private String members(String channelId) {
        try {
            return alice.call("GET", API + "/channel/" + channelId + "/members", null).toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
