package com.dorvitro.messenger.ui.main;

import com.dorvitro.messenger.R;
import com.dorvitro.login.LoginScreens;
import com.dorvitro.messenger.testing.StandInMember;
import com.dorvitro.messenger.ui.channel.ChannelScreens;
import com.dorvitro.messenger.ui.launcher.AppStart;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A channel starred from the channel list shows on the starred tab; a folder Bob's other
 * client makes with the channel in it shows there as a group; the star taken off on the starred
 * tab moves the channel out of the folder on the server; the folder removed goes from the tab.
 */
@RunWith(RobolectricTestRunner.class)
public class StarredChannelsTest {
    private static final String API = "/messenger/v1/api";
    private static final String FOLDERS = API + "/members/502/favorites/folders";

    private MainActivity main;
    private StandInMember bobsWebApp;
    private String folderId;

    @Before
    public void setUp() throws Exception {
        main = ChannelScreens.mainScreen("bob@acme.example", "bob-pass");
        bobsWebApp = StandInMember.signIn("acme.service.example", "bob@acme.example", "bob-pass");
    }

    @After
    public void tearDown() throws IOException {
        // Bob's favorites go back to none, as the data file has them.
        AppStart.stop();
        if (folderId != null) {
            bobsWebApp.call("DELETE", FOLDERS + "/" + folderId + "?isFolder=true", null);
        }
        if (favorites().contains("\"channelId\":\"601\"")) {
            bobsWebApp.call("DELETE", FOLDERS + "/601", null);
        }
    }

    /** Bob's favorites (folders and starred channels) as the server holds them. */
    private String favorites() {
        try {
            return bobsWebApp.call("GET", API + "/members/me/favorites", null)
                    .getAsJsonObject().getAsJsonObject("content").getAsJsonObject("favorites").toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void starredChannelsShowInTheirFoldersAndTheStarComesOffOnTheStarredTab() throws Exception {
        AppStart.openTab(main, MainTab.AllChannelList);
        ChannelScreens.row(main, "General").performLongClick();
        ChannelScreens.choose(main.getString(R.string.channel_pin));
        LoginScreens.waitFor("the server to star General", () -> favorites().contains("\"channelId\":\"601\""));

        AppStart.openTab(main, MainTab.FavoriteChannelList);
        ChannelScreens.row(main, "General");

        // Bob's web app puts General into a new folder: the group shows with it.
        folderId = bobsWebApp.call("POST", FOLDERS + "?isFolder=true", "{\"title\":\"Projects\",\"channelId\":\"601\"}")
                .getAsJsonObject().getAsJsonObject("content").get("id").getAsString();
        ChannelScreens.waitForText(main, "Projects");
        ChannelScreens.row(main, "General").performLongClick();
        ChannelScreens.choose(main.getString(R.string.channel_unpin));
        LoginScreens.waitFor("the server to unstar General", () -> !favorites().contains("\"channelId\":\"601\""));
        LoginScreens.waitFor("General to leave the starred tab", () -> !ChannelScreens.shows(main, "General"));

        bobsWebApp.call("DELETE", FOLDERS + "/" + folderId + "?isFolder=true", null);
        folderId = null;
        LoginScreens.waitFor("the folder to go", () -> !ChannelScreens.shows(main, "Projects"));
        ChannelScreens.waitForText(main, main.getString(R.string.favority_empty));
    }
}
