/*
 * Covers the channel notice from two sides. In the first test the signed-in member pins a message
 * through the message menu, and the server's top notice must then name that message's log id. In
 * the second, a notice is set directly on the server with text opening in a mention link, and the
 * screen must render the mention as an at-sign and the display name. In both tests a separately
 * signed-in second member posts the messages and calls the notice endpoints, so the screen sees
 * those changes only through its own loading.
 */
package com.dorvitro.messenger.ui.channel;

import static com.dorvitro.messenger.ui.channel.ChannelScreens.waitForText;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.dorvitro.messenger.R;
import com.dorvitro.login.LoginScreens;
import com.dorvitro.messenger.testing.StandInMember;
import com.dorvitro.messenger.ui.launcher.AppStart;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A message pinned as the channel's notice from the message menu shows above the messages and
 * is the server's top notice; when another member removes it, it leaves the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    @After
    public void tearDown() {
        AppStart.stop();
    }

    @Test
    public void aMessagePinnedAsNoticeShowsAboveTheMessagesUntilItIsRemoved() throws Exception {
        ChannelScreens.mainScreen("alice@acme.example", "alice-pass");
        StandInMember bob = StandInMember.signIn("acme.service.example", "bob@acme.example", "bob-pass");
        String text = "lunch at noon " + System.nanoTime();
        // The returned id is the message's log id, which the server's top notice is compared with
        // below.
        String id = bob.postText("602", text);

        ChannelActivity channel = ChannelScreens.openByAction("602");
        waitForText(channel, text);
        ChannelScreens.messageMenu(channel, text, "Pin as notice");

        View notice = channel.findViewById(R.id.notice_view);
        // The view is looked up once; the condition rereads its visibility and texts on each poll.
        LoginScreens.waitFor("the notice", () -> notice.isShown() && ChannelReadTest.textsOf(notice).contains(text));
        JsonObject top = bob.call("GET", "/messenger/v1/api/channels/602/notices/top", null)
                .getAsJsonObject().getAsJsonObject("content").getAsJsonObject("notice");
        assertEquals(id, top.get("logId").getAsString());

        // Removing the notice through the second member's session, not the screen, checks that the
        // open channel picks up a removal made elsewhere.
        bob.call("DELETE", "/messenger/v1/api/channels/602/notices/top", null);
        LoginScreens.waitFor("the notice gone", () -> !notice.isShown());
    }

    @Test
    public void aNoticeOpeningWithAMentionShowsTheMentionedName() throws Exception {
        ChannelScreens.mainScreen("alice@acme.example", "alice-pass");
        StandInMember bob = StandInMember.signIn("acme.service.example", "bob@acme.example", "bob-pass");
        String text = "lunch at noon " + System.nanoTime();
        // The text starts with a mention in link form; the notice is expected to show it as the
        // at-sign and name followed by the rest of the text.
        String id = bob.postText("602", "@[Alice Kim](dorvitro://100/members/501 \"member\") " + text);
        bob.call("POST", "/messenger/v1/api/channels/602/notices", "{\"logId\":\"" + id + "\"}");

        ChannelActivity channel = ChannelScreens.openByAction("602");
        View notice = channel.findViewById(R.id.notice_view);
        LoginScreens.waitFor("the notice", () -> notice.isShown() && ChannelReadTest.textsOf(notice).contains("@Alice Kim " + text));
    }
}
