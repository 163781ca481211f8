/*
 * Opens channel 601 and has a second member post text containing a winter word. The snow view must
 * go from gone to visible once the message is on screen, then back to gone after the main looper
 * is advanced 4444 ms.
 */
package com.dorvitro.messenger.ui.channel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.testing.StandInMember;
import com.dorvitro.messenger.ui.launcher.AppStart;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A winter word in a message arriving in the open channel lets it snow for a while. */
@RunWith(RobolectricTestRunner.class)
public class SnowTest {

    @After
    public void tearDown() {
        AppStart.stop();
    }

    @Test
    public void aMessageAboutSnowLetsItSnowForAWhile() throws Exception {
        ChannelScreens.mainScreen("alice@acme.example", "alice-pass");
        ChannelActivity channel = ChannelScreens.openByAction("601");
        View snow = channel.findViewById(R.id.snow);
        // Checked before the post, so the later visible state can only come from the arriving
        // message.
        assertEquals(View.GONE, snow.getVisibility());

        String text = "first snow today " + System.nanoTime();
        StandInMember.signIn("acme.service.example", "bob@acme.example", "bob-pass").postText("601", text);
        ChannelScreens.waitForText(channel, text);

        assertEquals(View.VISIBLE, snow.getVisibility());
        // Advances the main looper's clock and runs the tasks due by then; only after this is the
        // view expected to be hidden again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4444));
        assertEquals(View.GONE, snow.getVisibility());
    }
}
