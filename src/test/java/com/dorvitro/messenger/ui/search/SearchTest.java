/*
 * Robolectric tests that sign one member in on the main screen and a second member, bob, in
 * directly against the service, then open the search screen from the main toolbar's menu. Each
 * test has bob post text and waits until typed or submitted queries show members, messages or
 * mentions. Each posted word carries a System.nanoTime() suffix, so that only this run's posts
 * match the query. setUp starts the process before signing in, and tearDown stops the app so the
 * next test begins from a fresh start.
 */
package com.dorvitro.messenger.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.testing.StandInMember;
import com.dorvitro.messenger.ui.channel.ChannelScreens;
import com.dorvitro.messenger.ui.launcher.AppStart;
import com.dorvitro.messenger.ui.main.MainActivity;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Search of members, channels, messages and mentions, opened from the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Posts as this member are what the searches and mention lists are expected to find.
     */
    private StandInMember bob;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppStart.startProcess();
        main = AppStart.startSignedIn("alice@acme.example", "alice-pass");
        bob = StandInMember.signIn("acme.service.example", "bob@acme.example", "bob-pass");
    }

    @After
    public void tearDown() {
        AppStart.stop();
    }

    /**
     * Earlier start records are drained first, so that startNext returns the screen this menu
     * action starts rather than one left over from sign-in. The assertion fails the test if the
     * toolbar menu does not handle the item.
     */
    private SearchActivity openFromMainScreen(int menuItem) {
        ChannelScreens.drainStarted();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(menuItem, 0));
        return ChannelScreens.startNext(main, SearchActivity.class);
    }

    @Test
    public void typingFindsMembersAndTheSearchKeyFindsMessages() throws Exception {
        String word = "budget" + System.nanoTime();
        // The word sits early in long messages.
        bob.postText("601", "The " + word + " draft is ready for everyone to read before Friday");
        bob.postText("601", "The " + word + " numbers for the second quarter are in the folder");
        bob.postText("601", "The " + word + " review with the sales leads moves to Thursday");

        SearchActivity search = openFromMainScreen(R.id.action_search);
        EditText input = search.findViewById(R.id.search_view);
        // Typing alone, without the search key, is expected to list matching members.
        input.setText("bob");
        ChannelScreens.waitForText(search, "Bob Lee");
        assertTrue(ChannelScreens.shows(search, "Members (1)"));

        input.setText(word);
        // The message search runs on the search key, not on typing, so the word is submitted here.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ChannelScreens.tap(search, "Messages");
        // The pager slides to the messages page (Robolectric draws no frames to run the slide).
        ViewPager pager = search.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        // Shifts the pager's scroll position by one page width by hand, so the messages page is
        // laid out where the text lookups can find it.
        pager.scrollTo(pager.getWidth(), 0);
        ChannelScreens.waitForText(search, "review with the sales leads");
        ChannelScreens.waitForText(search, "numbers for the second quarter");
        // The user scrolls down to the oldest result.
        View row = ChannelScreens.textView(search, "review with the sales leads");
        // Climbs from the matched text view through its parents to the RecyclerView that holds the
        // message results.
        while (!(row instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        ((RecyclerView) row).scrollToPosition(2);
        ChannelScreens.waitForText(search, "draft is ready for everyone");
        // The result rows are expected to show the name of the channel they came from.
        assertTrue(ChannelScreens.shows(search, "General"));
    }

    @Test
    public void typingAfterTurningTheScreenStillFindsMembers() throws Exception {
        // The activity returned by AppStart.turn is used from here on, so lookups go to the screen
        // rebuilt after the turn.
        SearchActivity search = AppStart.turn(openFromMainScreen(R.id.action_search));
        EditText input = search.findViewById(R.id.search_view);
        input.setText("bob");
        ChannelScreens.waitForText(search, "Bob Lee");
    }

    @Test
    public void mentionsListsTheMessagesThatMentionMe() throws Exception {
        String word = "lunch" + System.nanoTime();
        bob.postText("603", "unrelated " + word);
        // Only this post carries a mention link to the signed-in member. The post in channel 603
        // has the same word but no mention, so it must stay off the list.
        bob.postText("601", "[@Alice Kim](dorvitro://members/501) " + word + " today?");

        SearchActivity search = openFromMainScreen(R.id.action_mentions);
        ChannelScreens.waitForText(search, word + " today?");
        assertTrue(!ChannelScreens.shows(search, "unrelated " + word));
    }

    @Test
    public void mentionsTurnedOnItsSideListTheMessagesOnce() throws Exception {
        String word = "dinner" + System.nanoTime();
        bob.postText("601", "[@Alice Kim](dorvitro://members/501) " + word + " tonight?");

        // The screen is turned right after opening, before any result has arrived.
        SearchActivity search = AppStart.turn(openFromMainScreen(R.id.action_mentions));
        ChannelScreens.waitForText(search, word + " tonight?");
        // One search with one result list: its filter row shows once.
        assertEquals(1, Collections.frequency(ChannelScreens.texts(search), "All mentions"));
    }
}
