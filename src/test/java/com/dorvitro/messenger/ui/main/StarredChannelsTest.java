package com.dorvitro.messenger.ui.main;

import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.login.LoginScreens;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.testing.StandInMember;
import com.dorvitro.messenger.ui.launcher.AppStart;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J12: a channel starred from the channel list appears on the starred tab; folders the member's
 * other client makes and removes come over the server connection and show there as groups; the
 * star is taken off again from the starred tab.
 */
@RunWith(RobolectricTestRunner.class)
public class StarredChannelsTest {

    private static final String FOLDERS = "/messenger/v1/api/members/502/favorites/folders";

    private MainActivity main;
    private StandInMember bobsWebApp;

    @Before
    public void setUp() throws Exception {
        AppStart.startProcess();
        main = AppStart.startSignedIn("bob@acme.example", "bob-pass");
        bobsWebApp = StandInMember.signIn("acme.service.example", "bob@acme.example", "bob-pass");
    }

    @After
    public void tearDown() {
        AppStart.stop();
    }

    /** Bob's favorites as the server holds them. */
    private JsonObject favorites() {
        try {
            return bobsWebApp.call("GET", "/messenger/v1/api/members/me/favorites", null)
                    .getAsJsonObject().getAsJsonObject("content").getAsJsonObject("favorites");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private boolean starred(String channelId) {
        String json = favorites().toString();
        return json.contains("\"channelId\":\"" + channelId + "\"");
    }

    @Test
    public void starringFoldersAndUnstarringShowOnTheStarredTab() throws Exception {
        RecyclerView all = MainScreens.selectTab(main, MainTab.AllChannelList).findViewById(R.id.channel_list);
        MainScreens.row(all, "General").performLongClick();
        MainScreens.choose(main.getString(R.string.channel_pin));
        LoginScreens.waitFor("the server to star General", () -> starred("601"));

        RecyclerView starred = MainScreens.selectTab(main, MainTab.FavoriteChannelList).findViewById(R.id.channel_list);
        MainScreens.row(starred, "General");

        // Bob's web app puts General into a new folder: the group shows up with it.
        String folderId = bobsWebApp.call("POST", FOLDERS + "?isFolder=true", "{\"title\":\"Projects\",\"channelId\":\"601\"}")
                .getAsJsonObject().getAsJsonObject("content").get("id").getAsString();
        for (int i = 0; i < 100; i++) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(20); }
        System.out.println("DEBUG socket=" + com.dorvitro.messenger.data.websocket.WebSocketComponent.hasActiveWebSocketConnected());
        System.out.println("DEBUG folders=" + java.util.concurrent.Executors.newSingleThreadExecutor().submit(() -> com.dorvitro.messenger.data.DataComponent.getChannelRepository().getFavoriteFolderList().blockingGet()).get(5, java.util.concurrent.TimeUnit.SECONDS));
        MainScreens.row(starred, "Projects");
        MainScreens.row(starred, "General");

        // ... and removes the folder again: the group goes.
        bobsWebApp.call("DELETE", FOLDERS + "/" + folderId + "?isFolder=true", null);
        LoginScreens.waitFor("the folder to go", () -> !MainScreens.shows(starred, "Projects"));

        // Back to the star alone, taken off on the starred tab.
        bobsWebApp.call("POST", FOLDERS, "{\"channelId\":\"601\"}");
        MainScreens.row(starred, "General").performLongClick();
        MainScreens.choose(main.getString(R.string.channel_unpin));
        LoginScreens.waitFor("the server to unstar General", () -> !starred("601"));
        LoginScreens.waitFor("General to leave the starred tab", () -> !MainScreens.shows(starred, "General"));
        assertTrue(MainScreens.shows(starred, main.getString(R.string.favority_empty)));
    }
}
