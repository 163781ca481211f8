/*
 * setUp signs the app in, opens a web session for the same account, and drains intents already
 * started, so awaitStarted later sees only what a test triggers. Each test starts a channel
 * creation; opened() takes the next started intent, asserts that it targets ChannelActivity and
 * returns its channel-id extra. That id goes into createdId and is checked against the server.
 * tearDown stops the app and undoes the creation by type: a private channel is left and any other
 * is hidden.
 */
package com.dorvitro.messenger.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.testing.StandInMember;
import com.dorvitro.messenger.ui.channel.ChannelActivity;
import com.dorvitro.messenger.ui.channel.ChannelScreens;
import com.dorvitro.messenger.ui.launcher.AppStart;
import com.dorvitro.messenger.ui.main.create.CreateChannelActivity;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Bob creates a group channel from the main screen's menu, and a direct channel through the
 * createDirectChannel action a profile sends; the server holds each and the app opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateChannelTest {
    private static final String API = "/messenger/v1/api";

    private MainActivity main;
    private StandInMember bobsWebApp;
    /**
     * Null until a test gets an id from opened(); tearDown does nothing when a test fails before
     * that.
     */
    private String createdId;

    @Before
    public void setUp() throws Exception {
        main = ChannelScreens.mainScreen("bob@acme.example", "bob-pass");
        bobsWebApp = StandInMember.signIn("acme.service.example", "bob@acme.example", "bob-pass");
        ChannelScreens.drainStarted();
    }

    @After
    public void tearDown() throws IOException {
        AppStart.stop();
        // Bob's channel list goes back to the data file's: out of the group, the direct one hidden.
        if (createdId != null && "private".equals(channel(createdId).get("type").getAsString())) {
            bobsWebApp.call("PUT", API + "/channel/" + createdId + "/member", null);
        } else if (createdId != null) {
            bobsWebApp.call("PUT", API + "/channel/" + createdId + "/display", "{\"displayed\":false}");
        }
    }

    private JsonObject channel(String channelId) throws IOException {
        return bobsWebApp.call("GET", API + "/channel/" + channelId, null).getAsJsonObject().getAsJsonObject("content");
    }

    /** The channel the app opened: its id. */
    private String opened(Activity from) {
        // Waits for the next intent the given activity started; asserting its component makes sure
        // the app opened a channel screen, not some other one.
        Intent opened = AppStart.awaitStarted(from);
        assertEquals(ChannelActivity.class.getName(), opened.getComponent().getClassName());
        return opened.getStringExtra("com.dorvitro.messenger.extra.channelId");
    }

    @Test
    public void aGroupChannelIsCreatedFromTheMenu() throws IOException {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_create_channel, 0);
        // Robolectric does not launch started activities itself, so the create screen is built
        // from the intent the menu action started.
        CreateChannelActivity create = AppStart.started(Robolectric.buildActivity(CreateChannelActivity.class, AppStart.awaitStarted(main))).setup().get();

        String title = "Launch " + UUID.randomUUID().toString().substring(0, 8);
        List<EditText> fields = new ArrayList<>();
        // collect gathers EditTexts depth-first in view order, so indexes 0 and 1 follow the
        // layout order.
        collect(create.getWindow().getDecorView(), fields);
        // The title field, then the description field.
        fields.get(0).setText(title);
        fields.get(1).setText("Plans for the launch");
        // The Done action is found by its text.
        ChannelScreens.textView(create, "Done").performClick();

        createdId = opened(create);
        JsonObject channel = channel(createdId);
        assertEquals(title, channel.get("title").getAsString());
        assertEquals("Plans for the launch", channel.get("description").getAsString());
        assertEquals("private", channel.get("type").getAsString());
    }

    @Test
    public void theCreateDirectChannelActionOpensTheDirectChannelWithTheMember() throws IOException {
        Intent intent = new Intent("com.dorvitro.messenger.action.createDirectChannel")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("com.dorvitro.messenger.extra.memberId", "503");
        // Resolving the intent first proves the manifest routes this action to MainActivity.
        assertEquals(MainActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // MainActivity is singleTop at the bottom of the task: the running one gets the intent.
        main.onNewIntent(intent);

        createdId = opened(main);
        JsonObject channel = channel(createdId);
        assertEquals("direct", channel.get("type").getAsString());
        // A loose check: the member id 503 must appear somewhere in the channel's JSON.
        assertTrue(channel.toString(), channel.toString().contains("503"));
    }

    /**
     * Recurses through the view tree, adding each EditText before moving on to the next sibling;
     * views that are neither EditText nor ViewGroup are skipped.
     */
    private static void collect(View view, List<EditText> fields) {
        if (view instanceof EditText) {
            fields.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), fields);
            }
        }
    }
}
