package com.dorvitro.messenger.ui.search.gather;

import android.widget.TextView;
import android.view.ViewGroup;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.testing.StandInMember;
import com.dorvitro.messenger.ui.channel.ChannelActivity;
import com.dorvitro.messenger.ui.channel.ChannelScreens;
import com.dorvitro.messenger.ui.launcher.AppStart;
import com.dorvitro.messenger.ui.main.MainActivity;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The files and links gathered in a channel, opened from the channel's drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class GatherTest {
    private StandInMember bob;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = ChannelScreens.mainScreen("alice@acme.example", "alice-pass");
        bob = StandInMember.signIn("acme.service.example", "bob@acme.example", "bob-pass");
    }

    @After
    public void tearDown() {
        AppStart.stop();
    }

    @Test
    public void theDrawerGathersTheChannelsLinksAndDocuments() throws Exception {
        long n = System.nanoTime();
        bob.postText("601", "minutes at https://wiki.example/meeting-" + n);
        bob.postFile("601", "roadmap-" + n + ".pdf", "application/pdf", "%PDF-1.4 roadmap".getBytes(StandardCharsets.US_ASCII));

        ChannelActivity channel = ChannelScreens.openFromList(main, "General");
        channel.findViewById(R.id.more_menu_link).performClick();
        ChannelScreens.waitForText(channel, "https://wiki.example/meeting-" + n);

        channel.onBackPressed();
        channel.findViewById(R.id.more_menu_file).performClick();
        AppStart.idle(500);
        ViewGroup tabs = channel.findViewById(R.id.gather_tab_view);
        String documents = channel.getString(R.string.gather_tab_title_document);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (documents.contentEquals(((TextView) tabs.getChildAt(i)).getText())) {
                tabs.getChildAt(i).performClick();
            }
        }
        ChannelScreens.waitForText(channel, "roadmap-" + n + ".pdf");
    }
}
