package com.dorvitro.messenger.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import com.dorvitro.dialog.CommonDialog;
import com.dorvitro.login.LoginScreens;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.mvoip.ui.CallActivity;
import com.dorvitro.messenger.testing.StandInMember;
import com.dorvitro.messenger.ui.channel.ChannelActivity;
import com.dorvitro.messenger.ui.channel.ChannelScreens;
import com.dorvitro.messenger.ui.launcher.AppStart;
import com.dorvitro.messenger.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * A member's profile opened from a channel, with its direct message, VoIP call and phone
 * actions; its mail, task and schedule actions go to the companion app, or to its store page
 * where it is not installed. On a phone's screen, where the whole card shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ProfileTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = ChannelScreens.mainScreen("alice@acme.example", "alice-pass");
    }

    @After
    public void tearDown() {
        AppStart.stop();
    }

    /** Bob's profile, opened by tapping his name on his message in General. */
    private ProfileActivity bobsProfile() throws Exception {
        // nanoTime makes the text unique, so the wait matches this run's message and not an older
        // one.
        String text = "see my profile " + System.nanoTime();
        StandInMember.signIn("acme.service.example", "bob@acme.example", "bob-pass").postText("601", text);
        ChannelActivity channel = ChannelScreens.openFromList(main, "General");
        ChannelScreens.waitForText(channel, text);
        // Clears earlier started intents so startNext picks up the profile started by the tap.
        ChannelScreens.drainStarted();
        ChannelScreens.tap(channel, "Bob Lee");
        ProfileActivity profile = ChannelScreens.startNext(channel, ProfileActivity.class);
        ChannelScreens.waitForText(profile, "bob@acme.example");
        // The action buttons get their listeners only after the profile loads; tapping before that
        // would start nothing.
        LoginScreens.waitFor("the action buttons", () -> profile.findViewById(R.id.btn_task).hasOnClickListeners());
        return profile;
    }

    private static Intent tapped(ProfileActivity profile, String text) {
        // tapped pairs a tap with the next started intent, so each call takes exactly one intent
        // off the queue.
        ChannelScreens.tap(profile, text);
        return AppStart.awaitStarted(profile);
    }

    @Test
    public void aMembersProfileFromAChannelDialsCallsAndOpensTheDirectChannel() throws Exception {
        ProfileActivity profile = bobsProfile();
        assertTrue(ChannelScreens.shows(profile, "Bob Lee"));

        Intent dial = tapped(profile, "02-000-0502");
        // The phone row opens the dialer with a tel URI rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:02-000-0502"), dial.getData());

        Intent call = tapped(profile, "Call");
        // The Call row starts CallActivity as the caller, with the member's id as receiver.
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("ACTION_CALLER_MAKE_CALL", call.getAction());
        assertEquals("502", call.getStringExtra("DATA_RECEIVER_ID"));

        Intent message = tapped(profile, "Message");
        // The Message row returns an intent for the main screen; handing it to main through
        // newIntent makes main start the direct channel.
        assertEquals("com.dorvitro.messenger.action.createDirectChannel", message.getAction());
        AppStart.newIntent(main, message);
        ChannelActivity direct = ChannelScreens.startNext(main, ChannelActivity.class);
        // The direct channel shows a message it already holds, so the existing channel was opened.
        ChannelScreens.waitForText(direct, "Lunch at noon?");
    }

    @Test
    public void aProfileTurnedOnItsSideDialsOnce() throws Exception {
        // turn rotates the profile; the dial must still start exactly once after that.
        ProfileActivity profile = AppStart.turn(bobsProfile());
        ChannelScreens.waitForText(profile, "02-000-0502");

        Intent dial = tapped(profile, "02-000-0502");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // After the main looper is idled no second activity start is queued, so the tap started
        // only one.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(profile).getNextStartedActivity());
    }

    @Test
    public void mailTaskAndScheduleGoToTheCompanionAppOrItsStorePage() throws Exception {
        ProfileActivity profile = bobsProfile();

        ChannelScreens.tap(profile, "bob@acme.example");
        // Without the companion app installed, the mail row offers it in a CommonDialog.
        LoginScreens.waitFor("the offer of the companion app", () -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(AppStart.visibleTexts(offer.getWindow().getDecorView()).contains(profile.getString(R.string.download_dorvitro_app)));
        offer.findViewById(R.id.btnOk).performClick();
        // The dialog's OK opens the companion app's store page.
        assertEquals(Uri.parse("market://details?id=com.dorvitro.all"), AppStart.awaitStarted(profile).getData());

        // The companion app installed: the actions go to it.
        ComponentName companion = new ComponentName("com.dorvitro.all", "com.dorvitro.all.Home");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Registering the activity with a MAIN/LAUNCHER filter makes the package manager resolve
        // the companion app as installed and launchable.
        packages.addActivityIfNotPresent(companion);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(companion, launcher);

        Intent mail = tapped(profile, "bob@acme.example");
        // The mail, task and schedule rows all start the companion's WRITE action with a URI whose
        // host names the target and whose query carries the recipient.
        assertEquals("com.dorvitro.all.action.WRITE", mail.getAction());
        assertEquals("mail", mail.getData().getHost());
        assertEquals("bob@acme.example", mail.getData().getQueryParameter("toUserEmail"));
        Intent task = tapped(profile, "Task");
        assertEquals("project", task.getData().getHost());
        assertEquals("502", task.getData().getQueryParameter("toUserId"));
        Intent schedule = tapped(profile, "Schedule");
        assertEquals("calendar", schedule.getData().getHost());
        assertEquals("Bob Lee", schedule.getData().getQueryParameter("toUserName"));
        // The schedule link also carries the tenant's domain.
        assertEquals("acme.service.example", schedule.getData().getQueryParameter("domain"));
    }
}
