/*
 * Runs two rounds through InviteActivity, opened from a channel's member list. Each result is
 * handed back with receiveResult, because Robolectric doesn't deliver activity results itself.
 * setUp signs the app in as Alice and creates an empty channel through a StandInMember session. In
 * round one Alice searches for "bob", picks him and takes the dialog's OK, which adds him to this
 * channel. In round two she opens Sales, picks Carol and takes Cancel, which leaves this channel
 * as it was and creates a copy with all three members. The channel screen returns the copy's id to
 * its own caller. held reads a channel's server state, so each step is checked on screen and on
 * the server.
 */
package com.dorvitro.messenger.ui.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvitro.messenger.R;
import com.dorvitro.login.LoginScreens;
import com.dorvitro.messenger.testing.StandInMember;
import com.dorvitro.messenger.ui.channel.ChannelActivity;
import com.dorvitro.messenger.ui.channel.ChannelScreens;
import com.dorvitro.messenger.ui.launcher.AppStart;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * From the channel's member list Alice invites a member found by search into the channel, then
 * picks a member from the organization chart and copies the channel with that member into a new
 * group.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {
    private StandInMember alice;
    private String channelId;

    @Before
    public void setUp() throws Exception {
        ChannelScreens.mainScreen("alice@acme.example", "alice-pass");
        alice = StandInMember.signIn("acme.service.example", "alice@acme.example", "alice-pass");
        // With no memberIds, the channel starts with Alice alone, the 501 in the checks below.
        channelId = alice.createChannel(
                "{\"title\":\"Crew " + System.nanoTime() + "\",\"memberIds\":[]}");
    }

    @After
    public void tearDown() {
        AppStart.stop();
    }

    @Test
    public void aMemberFoundBySearchIsInvitedAndOneFromTheChartGoesIntoACopyOfTheChannel() throws Exception {
        ChannelActivity channel = ChannelScreens.openByAction(channelId);
        channel.findViewById(R.id.more_menu_member_setting).performClick();
        // The header text shows once the member list is on screen, before its invite action is
        // clicked.
        ChannelScreens.waitForText(channel, "Invite members");

        ShadowActivity.IntentForResult request = openInvite(channel);
        InviteActivity invite = ChannelScreens.start(InviteActivity.class, request.intent);
        // The Sales entry shows once the chart has loaded, before the search text goes in.
        ChannelScreens.waitForText(invite, "Sales");
        ((EditText) invite.findViewById(R.id.search_view)).setText("bob");
        ChannelScreens.waitForText(invite, "Bob Lee [bob]");
        // member_layout inside the row is the part that takes the selection click.
        row(invite, "Bob Lee [bob]").findViewById(R.id.member_layout).performClick();
        invite.findViewById(R.id.btn_ok).performClick();
        // The confirmation dialog appears asynchronously, so the loopers run before
        // getLatestDialog is read.
        AppStart.idle(300);
        // Into this channel ("public"), not a copy.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        LoginScreens.waitFor("the invite to finish", invite::isFinishing);
        // Quotes are stripped, so ["501","502"] compares as [501,502].
        assertEquals("[501,502]", held(channelId).getAsJsonArray("members").toString().replace("\"", ""));
        // Handing the result back makes the channel screen refresh, which is why Bob's name then
        // shows there.
        shadowOf(channel).receiveResult(request.intent, shadowOf(invite).getResultCode(), shadowOf(invite).getResultIntent());
        ChannelScreens.waitForText(channel, "Bob Lee [bob]");

        request = openInvite(channel);
        invite = ChannelScreens.start(InviteActivity.class, request.intent);
        ChannelScreens.waitForText(invite, "Sales");
        // Clicking the department's row opens its member list, where Carol appears.
        row(invite, "Sales").performClick();
        ChannelScreens.waitForText(invite, "Carol Park [carol]");
        row(invite, "Carol Park [carol]").findViewById(R.id.member_layout).performClick();
        invite.findViewById(R.id.btn_ok).performClick();
        AppStart.idle(300);
        // Cancel picks the copy, where OK in round one picked this channel.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        InviteActivity copying = invite;
        LoginScreens.waitFor("the copy to finish", copying::isFinishing);
        String copyId = InviteActivity.getCopiedChannelId(shadowOf(invite).getResultIntent());
        assertNotNull(copyId);
        assertEquals("[501,502,503]", held(copyId).getAsJsonArray("members").toString().replace("\"", ""));
        // The original still has only Alice and Bob, so Carol went into the copy alone.
        assertEquals("[501,502]", held(channelId).getAsJsonArray("members").toString().replace("\"", ""));
        // The channel screen hands the copy on to its caller and closes.
        shadowOf(channel).receiveResult(request.intent, shadowOf(invite).getResultCode(), shadowOf(invite).getResultIntent());
        // A copy result makes the channel screen finish itself with RESULT_OK and the copy's id.
        assertTrue(channel.isFinishing());
        assertEquals(copyId, InviteActivity.getCopiedChannelId(shadowOf(channel).getResultIntent()));
        assertEquals(Activity.RESULT_OK, shadowOf(channel).getResultCode());
    }

    private static ShadowActivity.IntentForResult openInvite(ChannelActivity channel) {
        ChannelScreens.drainStarted();
        channel.findViewById(R.id.action_invite_layout).performClick();
        ShadowActivity.IntentForResult request = AppStart.awaitStartedForResult(channel);
        // Other activities started for a result may come first, so each is skipped until the
        // InviteActivity request arrives; every call waits for the next one.
        while (!InviteActivity.class.getName().equals(request.intent.getComponent().getClassName())) {
            request = AppStart.awaitStartedForResult(channel);
        }
        return request;
    }

    /** The list row showing the text. */
    private static View row(Activity activity, String text) {
        TextView shown = ChannelScreens.textView(activity, text);
        View row = shown;
        // Stops at the first ancestor whose parent is a RecyclerView, so the row belongs to the
        // nearest list holding the text.
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    private JsonObject held(String id) throws Exception {
        // Only the response's content object is returned, where the members array sits.
        return alice.call("GET", "/messenger/v1/api/channel/" + id, null).getAsJsonObject().getAsJsonObject("content");
    }
}
