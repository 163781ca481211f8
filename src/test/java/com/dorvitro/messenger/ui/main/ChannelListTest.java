package com.dorvitro.messenger.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.dialog.CommonDialog;
import com.dorvitro.login.LoginScreens;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.ui.channel.ChannelActivity;
import com.dorvitro.messenger.testing.StandInMember;
import com.dorvitro.messenger.ui.launcher.AppStart;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * J11: the all-channels tab lists the member's channels with their unread counts; its long-press
 * menu acts on the server; a tap opens the channel.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelListTest {

    private MainActivity main;
    private RecyclerView list;

    /** A channel Alice (its admin) made with Bob before this start. */
    private String testChannelTitle;
    private String testChannelId;
    private StandInMember alice;

    @Before
    public void setUp() throws Exception {
        AppStart.startProcess();
        org.robolectric.android.controller.ActivityController<com.dorvitro.messenger.ui.launcher.LauncherActivity> launcher = AppStart.launchPastOptionalUpdate();
        AppStart.signIn(launcher.get(), "bob@acme.example", "bob-pass");
        testChannelTitle = "Leave test " + UUID.randomUUID().toString().substring(0, 8);
        alice = StandInMember.signIn("acme.service.example", "alice@acme.example", "alice-pass");
        testChannelId = alice.call("POST", "/messenger/v1/api/channel/private",
                "{\"title\":\"" + testChannelTitle + "\",\"description\":\"\",\"memberIds\":[\"502\"]}")
                .getAsJsonObject().getAsJsonObject("content").get("channelId").getAsString();
        main = AppStart.openMain(launcher.get());
        list = MainScreens.selectTab(main, MainTab.AllChannelList).findViewById(R.id.channel_list);
    }

    @After
    public void tearDown() throws IOException {
        // What the tests change for Bob in General goes back as the data file has it.
        AppStart.server("POST", "/channel/601/preferences", "[{\"category\":\"notification\",\"value\":{\"push\":\"loud\"}}]");
        AppStart.stop();
    }

    /** The member's channel as the server holds it in the member's channel list, or null. */
    private static JsonObject serverChannel(String channelId) {
        try {
            for (JsonElement c : AppStart.server("GET", "/members/me/favorites", null)
                    .getAsJsonObject("content").getAsJsonArray("channels")) {
                if (channelId.equals(c.getAsJsonObject().get("channelId").getAsString())) {
                    return c.getAsJsonObject();
                }
            }
            return null;
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private static String push(JsonObject channel) {
        for (JsonElement p : channel.getAsJsonArray("preferences")) {
            if ("notification".equals(p.getAsJsonObject().get("category").getAsString())) {
                return p.getAsJsonObject().getAsJsonObject("value").get("push").getAsString();
            }
        }
        return null;
    }

    @Test
    public void theListShowsUnreadCountsAndItsMenuTurnsNotificationsOff() throws Exception {
        // Bob has read two of General's three messages.
        View general = MainScreens.row(list, "General");
        TextView unread = general.findViewById(R.id.unread_count);
        assertEquals(View.VISIBLE, unread.getVisibility());
        assertEquals("1", unread.getText().toString());
        TextView title = general.findViewById(R.id.item_title);
        assertEquals("no notification-off icon", null, title.getCompoundDrawables()[2]);

        general.performLongClick();
        MainScreens.choose(main.getString(R.string.channel_turn_off_noti));
        LoginScreens.waitFor("the server to hold it", () -> "never".equals(push(serverChannel("601"))));
        LoginScreens.waitFor("the notification-off icon",
                () -> ((TextView) MainScreens.row(list, "General").findViewById(R.id.item_title)).getCompoundDrawables()[2] != null);
    }

    @Test
    public void aTapOpensTheChannel() {
        MainScreens.row(list, "General").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(main).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(ChannelActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("601", opened.getStringExtra("com.dorvitro.messenger.extra.channelId"));
    }

    @Test
    public void leavingAChannelTakesTheMemberOutOnTheServer() throws Exception {
        String title = testChannelTitle;
        String channelId = testChannelId;
        MainScreens.row(list, title).performLongClick();
        MainScreens.choose(main.getString(R.string.channel_leave));
        confirmDialogs();

        LoginScreens.waitFor("the server to take Bob out", () -> !members(channelId).contains("502"));
        LoginScreens.waitFor("the row to go", () -> !MainScreens.shows(list, title));
    }

    private String members(String channelId) {
        try {
            return alice.call("GET", "/messenger/v1/api/channel/" + channelId + "/members", null).toString();
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** Confirms the leave dialogs (a warning may come first) as they open. */
    private static void confirmDialogs() {
        android.app.Dialog confirmed = null;
        for (int i = 0; i < 2; i++) {
            android.app.Dialog previous = confirmed;
            long end = System.currentTimeMillis() + (i == 0 ? 10000 : 1500);
            android.app.Dialog dialog = null;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                android.app.Dialog latest = ShadowDialog.getLatestDialog();
                if (latest instanceof CommonDialog && latest != previous && latest.isShowing()) {
                    dialog = latest;
                    break;
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            if (dialog == null) {
                assertTrue("a leave confirmation", confirmed != null);
                return;
            }
            dialog.findViewById(com.dorvitro.dialog.R.id.btnOk).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            confirmed = dialog;
        }
    }
}
