/*
 * Robolectric tests of the "@" mention list in General ("601"), with Bob reading the server's
 * logs. Typing "@" opens a popup whose RecyclerView lists the members; picking one writes the name
 * into the input and the sent text reaches the server as a link. The list in the popup is measured
 * and laid out by hand before its rows are read, since its children are read from that layout. The
 * second test checks that putting a command before the "@" takes off the whole-channel row and
 * leaves each member listed once.
 */
package com.dorvitro.messenger.ui.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.login.LoginScreens;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.testing.StandInMember;
import com.dorvitro.messenger.ui.launcher.AppStart;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Typing "@" offers the channel's members; the one picked goes into the text as a name and
 * reaches the server as a mention link to the member, which the list shows as the name.
 */
@RunWith(RobolectricTestRunner.class)
public class MentionTest {
    private StandInMember bob;
    private ChannelActivity channel;

    @Before
    public void setUp() throws Exception {
        channel = ChannelScreens.openFromList(ChannelScreens.mainScreen("alice@acme.example", "alice-pass"), "General");
        bob = StandInMember.signIn("acme.service.example", "bob@acme.example", "bob-pass");
    }

    @After
    public void tearDown() {
        AppStart.stop();
    }

    @Test
    public void aMemberPickedFromTheMentionListIsSentAsAMentionLink() {
        EditText input = channel.findViewById(R.id.input);
        input.setText("@");
        // The cursor goes after the "@" so the input reads it as a mention being typed.
        input.setSelection(1);
        RecyclerView mentions = mentionList();
        // Waits for at least four items before the rows are laid out.
        LoginScreens.waitFor("the channel's members", () -> mentions.getAdapter().getItemCount() >= 4);
        mentions.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        mentions.layout(0, 0, 1080, 1600);
        View bobRow = null;
        // Scans every laid-out row; if more than one matched, the last would be kept.
        for (int i = 0; i < mentions.getChildCount(); i++) {
            if (ChannelReadTest.textsOf(mentions.getChildAt(i)).contains("Bob Lee [bob]")) {
                bobRow = mentions.getChildAt(i);
            }
        }
        assertNotNull("Bob is offered", bobRow);
        bobRow.performClick();
        LoginScreens.waitFor("the mention typed in", () -> input.getText().toString().startsWith("@Bob Lee"));

        String word = "for you " + System.nanoTime();
        input.append(word);
        // Lets the input settle before send.
        AppStart.idle(300);
        channel.findViewById(R.id.btn_send).performClick();

        JsonObject stored = ChannelScreens.waitForValue("the message on the server", () -> SendTextTest.last(bob.logs("601"), word));
        // The server holds the mention as a bracketed name with a link and a "member" title,
        // followed by the typed word.
        assertEquals("[@Bob Lee](dorvitro://100/members/502 \"member\") " + word, stored.get("text").getAsString());
        // The app's list shows the link again as the plain "@Bob Lee" name.
        ChannelScreens.seeMessage(channel, word, "@Bob Lee " + word);
    }

    /** A command put before the "@" of the open list takes the whole-channel row off it. */
    @Test
    public void aCommandPutBeforeTheMentionTakesTheChannelRowOffTheList() {
        String wholeChannel = channel.getString(R.string.mention_hint_whole_channel);
        EditText input = channel.findViewById(R.id.input);
        input.setText("@");
        input.setSelection(1);
        RecyclerView mentions = mentionList();
        // Lays the list out again on each poll, because rows that came in after the last layout
        // have no child views yet.
        LoginScreens.waitFor("the whole-channel row", () -> {
            layOut(mentions);
            return mentions.getChildCount() > 0 && ChannelReadTest.textsOf(mentions.getChildAt(0)).contains(wholeChannel);
        });
        int rows = mentions.getAdapter().getItemCount();

        // "/lunch " is put in front of the "@", and the cursor after it stays where it is.
        input.getText().insert(0, "/lunch ");
        AppStart.idle(500);
        layOut(mentions);
        // Exactly one row fewer: the whole-channel row.
        assertEquals(rows - 1, mentions.getAdapter().getItemCount());
        Set<String> names = new HashSet<>();
        for (int i = 0; i < mentions.getChildCount(); i++) {
            List<String> texts = ChannelReadTest.textsOf(mentions.getChildAt(i));
            assertFalse(texts.toString(), texts.contains(wholeChannel));
            // A row's first text is taken as its member name; Set.add returns false on a repeat,
            // which fails the check.
            assertTrue("each member once: " + texts, names.add(texts.get(0)));
        }
    }

    /**
     * A fixed 1080 x 1600 exact size, so the list lays out its rows the same way every time.
     */
    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1600);
    }

    /**
     * Waits until the app's latest popup is showing, then reads the member list from its content
     * view.
     */
    private static RecyclerView mentionList() {
        LoginScreens.waitFor("the mention list", () -> {
            PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing();
        });
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(R.id.mention_member_list);
    }
}
