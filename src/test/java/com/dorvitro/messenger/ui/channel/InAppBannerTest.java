/*
 * Robolectric test of the in-app banner, found as the "InAppNotificationFragment" dialog on the
 * open channel. Alice reads General while Bob posts first in General ("601"), which must not raise
 * the banner, and then in channel "602", which must. The banner has to show Bob's name and the
 * text and be as wide as the channel's window.
 */
package com.dorvitro.messenger.ui.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dorvitro.login.LoginScreens;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.testing.StandInMember;
import com.dorvitro.messenger.ui.launcher.AppStart;
import com.dorvitro.messenger.ui.main.MainActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * While Alice reads one channel, a message Bob sends her in another comes up as the in-app
 * banner (InAppNotificationUtil); one in the open channel does not.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppBannerTest {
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
    public void aMessageInAnotherChannelShowsTheBannerOverTheOpenChannel() throws Exception {
        ChannelActivity channel = ChannelScreens.openFromList(main, "General");
        String here = "in this room " + System.nanoTime();
        bob.postText("601", here);
        ChannelScreens.waitForText(channel, here);
        // Checked after the message shows, so a banner for it would already be up.
        assertNull(banner(channel));

        String direct = "a word in private " + System.nanoTime();
        bob.postText("602", direct);
        LoginScreens.waitFor("the banner", () -> banner(channel) != null);
        Dialog shown = banner(channel);
        assertEquals("Bob Lee", ((TextView) shown.findViewById(R.id.senderName)).getText().toString());
        assertEquals(direct, ((TextView) shown.findViewById(R.id.message)).getText().toString());
        // The banner spans the screen, so the sender and the text have room beside Close.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(channel.getWindow().getDecorView().getWidth(), shown.getWindow().getDecorView().getWidth());
        assertTrue(AppStart.visibleTexts(shown.getWindow().getDecorView()).containsAll(Arrays.asList("Bob Lee", direct)));
    }

    /**
     * Null when there is no fragment, no dialog, or a dialog that is not showing, so callers can
     * poll it for non-null.
     */
    private static Dialog banner(ChannelActivity channel) {
        DialogFragment fragment = (DialogFragment) channel.getSupportFragmentManager().findFragmentByTag("InAppNotificationFragment");
        return fragment == null || fragment.getDialog() == null || !fragment.getDialog().isShowing() ? null : fragment.getDialog();
    }
}
