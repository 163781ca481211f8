package com.dorvitro.messenger.ui.search;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.testing.App;
import com.dorvitro.messenger.testing.StandInMember;
import com.dorvitro.messenger.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J26: search of members, channels, messages and mentions, opened from the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private StandInMember bob;

    @Before
    public void setUp() throws Exception {
        App.signIn("acme", "alice@acme.example", "alice-pass");
        bob = StandInMember.signIn("acme.service.example", "bob@acme.example", "bob-pass");
    }

    private SearchActivity openFromMainScreen(int menuItem) {
        MainActivity main = App.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(menuItem, 0));
        return App.startNext(main, SearchActivity.class);
    }

    @Test
    public void typingFindsMembersAndTheSearchKeyFindsMessages() throws Exception {
        String word = "budget" + System.nanoTime();
        bob.postText("601", "The " + word + " draft is ready");

        SearchActivity search = openFromMainScreen(R.id.action_search);
        EditText input = search.findViewById(R.id.search_view);
        input.setText("bob");
        App.waitForText(search, "Bob Lee");
        assertTrue(App.screenText(search).contains("Members (1)"));

        input.setText(word);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        App.waitForText(search, "draft is ready");
        assertTrue(App.screenText(search).contains("General"));
    }

    @Test
    public void mentionsListsTheMessagesThatMentionMe() throws Exception {
        String word = "lunch" + System.nanoTime();
        bob.postText("603", "unrelated " + word);
        bob.postText("601", "[@Alice Kim](dorvitro://members/501) " + word + " today?");

        SearchActivity search = openFromMainScreen(R.id.action_mentions);
        App.waitForText(search, word + " today?");
        assertTrue(!App.screenText(search).contains("unrelated " + word));
    }
}
