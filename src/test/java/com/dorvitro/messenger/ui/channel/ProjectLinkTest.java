/*
 * Registers a launchable companion activity with Robolectric's package manager and has a second
 * member post a project post link into the open channel. It then taps the link with synthetic
 * touch events at the link's on-screen position. The intent the app starts must carry a
 * custom-scheme address with the project code and the post number from the link's last path
 * segment, plus the link's host as the domain query parameter.
 */
package com.dorvitro.messenger.ui.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dorvitro.messenger.testing.StandInMember;
import com.dorvitro.messenger.ui.launcher.AppStart;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Links in messages (DorvitroNavigator): with the companion app installed, tapping a project post
 * link on the tenant's own domain opens the post in that app, not in the browser.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectLinkTest {

    @After
    public void tearDown() {
        AppStart.stop();
    }

    @Test
    public void aProjectPostLinkOpensTheCompanionApp() throws Exception {
        ChannelActivity channel = ChannelScreens.openFromList(ChannelScreens.mainScreen("alice@acme.example", "alice-pass"), "General");
        ComponentName companion = new ComponentName("com.dorvitro.all", "com.dorvitro.all.MainActivity");
        ShadowPackageManager packages = shadowOf(channel.getPackageManager());
        packages.addActivityIfNotPresent(companion);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(companion, launcher);

        // The post number is the clock value modulo 100000, so it lies between 0 and 99999 and
        // differs between runs.
        String link = "https://acme.dorvitro.com/project/projects/plan/" + (System.nanoTime() % 100000);
        StandInMember.signIn("acme.service.example", "bob@acme.example", "bob-pass").postText("601", "see " + link);
        ChannelScreens.waitForText(channel, link);
        // Earlier started intents are drained so that awaitStarted below returns the one the tap
        // causes.
        ChannelScreens.drainStarted();

        // A single tap on the link, confirmed once the double-tap time has passed.
        TextView text = ChannelScreens.textView(channel, link);
        Layout layout = text.getLayout();
        // Two characters into the link, so the touch lands inside the link text rather than on its
        // first character's edge.
        int offset = text.getText().toString().indexOf("https") + 2;
        float x = layout.getPrimaryHorizontal(offset) + text.getTotalPaddingLeft();
        // x is the character's horizontal position plus the left padding; y is the top of its line
        // plus the top padding plus two pixels, which puts the point on that line and not on the
        // line above.
        float y = layout.getLineTop(layout.getLineForOffset(offset)) + text.getTotalPaddingTop() + 2;
        long down = SystemClock.uptimeMillis();
        text.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        Intent opened = AppStart.awaitStarted(channel);
        String post = opened.getDataString();
        assertTrue(post, post.startsWith("dorvitro://tasks.dorvitro.com?projectCode=plan&postNum=" + link.substring(link.lastIndexOf('/') + 1) + "&"));
        assertEquals("acme.dorvitro.com", opened.getData().getQueryParameter("domain"));
    }
}
