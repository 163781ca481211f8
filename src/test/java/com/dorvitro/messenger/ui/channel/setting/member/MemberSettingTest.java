/*
 * Drives a channel's member list end to end. setUp signs the app in as Alice, then opens a second
 * session as the same user through StandInMember and creates a new channel with members 502 and
 * 503. The test opens the channel and its member list, and compares each row's text with an
 * expected list. It then changes Bob's role through the REST API and waits for his row to follow.
 * Finally it deletes Carol through her row's delete button and checks both the screen and the
 * server's member list. rows and texts flatten the RecyclerView's rows into strings, so a whole
 * list compares as one string.
 */
package com.dorvitro.messenger.ui.channel.setting.member;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.messenger.R;
import com.dorvitro.login.LoginScreens;
import com.dorvitro.messenger.testing.StandInMember;
import com.dorvitro.messenger.ui.channel.ChannelActivity;
import com.dorvitro.messenger.ui.channel.ChannelScreens;
import com.dorvitro.messenger.ui.launcher.AppStart;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The member list of a channel, opened from the channel screen's drawer, shows the members
 * with their roles as the server holds them, and removes the member the user deletes.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberSettingTest {
    /**
     * A session of Alice's own, apart from the app's, used to change and read server data behind
     * the screen.
     */
    private StandInMember alice;
    private String channelId;

    @Before
    public void setUp() throws Exception {
        ChannelScreens.mainScreen("alice@acme.example", "alice-pass");
        alice = StandInMember.signIn("acme.service.example", "alice@acme.example", "alice-pass");
        // The nanoTime suffix gives each run's channel a distinct title. Alice (501) becomes its
        // admin, as the final assertion shows.
        channelId = alice.createChannel(
                "{\"title\":\"Team " + System.nanoTime() + "\",\"memberIds\":[\"502\",\"503\"]}");
    }

    @After
    public void tearDown() {
        AppStart.stop();
    }

    @Test
    public void theMembersShowWithTheirRolesAndADeletedMemberLeavesTheChannel() throws Exception {
        ChannelActivity channel = ChannelScreens.openByAction(channelId);
        channel.findViewById(R.id.more_menu_member_setting).performClick();
        // Carol is the last row, so once her name shows, the list has loaded and the rows can be
        // read.
        ChannelScreens.waitForText(channel, "Carol Park");
        // Rows are compared through List.toString, which joins them as "[a, b]". The header row
        // "Members |3|Invite members|" carries the member count.
        RecyclerView list = channel.findViewById(R.id.channel_member_list);
        String shown = "[Members |3|Invite members|, Alice Kim [alice]|Acme/CEO|Admin|, Bob Lee [bob]|Engineering/Engineer|, "
                + "Carol Park [carol]|Sales/Manager|]";
        // The departments follow the names.
        LoginScreens.waitFor("the members with their departments", () -> rows(list).toString().equals(shown));

        // Alice makes Bob an admin on her other device: the list follows.
        alice.call("POST", "/messenger/v1/api/channel/" + channelId + "/members/502/set-role", "{\"role\":\"admin\"}");
        // List.contains matches a whole row string, so Bob's row must end in "Admin|" exactly.
        LoginScreens.waitFor("Bob shown as admin", () -> rows(list).contains("Bob Lee [bob]|Engineering/Engineer|Admin|"));

        // Climbs from Carol's name to the ancestor that is a direct child of the list, so
        // delete_layout is found in her row and not in another.
        View carol = ChannelScreens.textView(channel, "Carol Park");
        while (carol.getParent() != list) {
            carol = (View) carol.getParent();
        }
        carol.findViewById(R.id.delete_layout).performClick();
        // The count drops from 3 to 2, and Bob keeps the Admin role given above.
        String left = "[Members |2|Invite members|, Alice Kim [alice]|Acme/CEO|Admin|, Bob Lee [bob]|Engineering/Engineer|Admin|]";
        LoginScreens.waitFor("Carol gone", () -> rows(list).toString().equals(left));
        // The server lists only 501 and 502, both admins, so the deletion reached the server and
        // didn't just hide the row.
        assertEquals("{\"members\":[{\"memberId\":\"501\",\"role\":\"admin\"},{\"memberId\":\"502\",\"role\":\"admin\"}]}",
                alice.call("GET", "/messenger/v1/api/channel/" + channelId + "/members", null).getAsJsonObject().get("content").toString());
    }

    /** The texts of each row shown, the delete button behind a row left out. */
    private static List<String> rows(RecyclerView list) {
        // getChildCount gives only the rows the RecyclerView has laid out, not every adapter item;
        // here all rows fit.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        return rows;
    }

    private static String texts(View view) {
        // A hidden view, or the delete layout, drops its whole subtree, so a hidden parent hides
        // its children without checking their own flags.
        if (view.getVisibility() != View.VISIBLE || view.getId() == R.id.delete_layout) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        // A depth-first walk in child order: a TextView adds its text plus '|', and a group adds
        // its children's texts, giving for example "Alice Kim [alice]|Acme/CEO|Admin|".
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
