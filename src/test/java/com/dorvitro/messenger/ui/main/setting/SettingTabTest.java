/*
 * Exercises the settings tab of one signed-in member; setUp starts the process, signs in, opens
 * the tab and waits for the notification rows before each case. Choices held on the server (push
 * type, VoIP) are checked by polling the member settings repository, while local ones (vibrate,
 * sound) are read back from PreferenceProvider. The helper row turns a visible text into its
 * clickable row, and next turns the next started intent into a built activity, so each case reads
 * as a user's taps.
 */
package com.dorvitro.messenger.ui.main.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.entity.NotificationType;
import com.dorvitro.messenger.entity.Setting;
import com.dorvitro.messenger.network.PreferenceProvider;
import com.dorvitro.login.LoginScreens;
import com.dorvitro.messenger.ui.about.AboutActivity;
import com.dorvitro.messenger.ui.channel.ChannelScreens;
import com.dorvitro.messenger.ui.debug.DebugPreferencesFragment;
import com.dorvitro.messenger.ui.launcher.AppStart;
import com.dorvitro.messenger.ui.main.MainActivity;
import com.dorvitro.messenger.ui.main.MainTab;
import com.dorvitro.messenger.ui.main.setting.alarm.NoAlarmSettingActivity;
import com.dorvitro.messenger.ui.main.setting.sound.SoundSelectActivity;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The settings tab sends the notification type and the VoIP switch to the member's settings
 * on the server and marks the choice; vibrate and sound are kept on the phone; its rows open the
 * do-not-disturb, sound, about, debug and feedback screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTabTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppStart.startProcess();
        main = AppStart.startSignedIn("erin@initech.example", "erin-pass");
        AppStart.openTab(main, MainTab.Setting);
        // The rows are filled after the settings load, so setUp waits for one of them.
        LoginScreens.waitFor("the settings", () -> AppStart.visibleTexts(main).contains("Mentions only"));
    }

    @After
    public void tearDown() {
        AppStart.stop();
    }

    /** The row showing the text, as the user taps it. */
    private View row(Activity activity, String text) {
        View row = ChannelScreens.textView(activity, text);
        // Climbs parents until one has a click listener, since the text view itself is not what
        // the user's tap reaches.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** The screen the main screen started, as Android starts it. */
    private <T extends Activity> T next(Class<T> type) {
        // next takes the next started intent, checks that it names the expected class, and builds
        // that activity from the same intent so it gets the extras the main screen sent.
        Intent intent = AppStart.awaitStarted(main);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return AppStart.started(Robolectric.buildActivity(type, intent)).setup().get();
    }

    private static List<Setting> serverSettings() {
        // Asks only for the notification and VoIP keys and blocks until the repository answers.
        return DataComponent.getSettingRepository()
                .getMemberSettings(new HashSet<>(Arrays.asList("notification", "voip"))).blockingGet();
    }

    private static boolean serverHolds(Setting wanted) {
        // contains relies on Setting's equals, so the wanted value must match a stored one field
        // for field.
        return serverSettings().contains(wanted);
    }

    @Test
    public void theNotificationChoicesReachTheServer() {
        View mentions = row(main, "Mentions only");
        mentions.performClick();
        LoginScreens.waitFor("mentions only at the server", () -> {
            // Returns the push type of the first NotificationSetting found; without one it returns
            // false and the wait polls again.
            for (Setting s : serverSettings()) {
                if (s instanceof Setting.NotificationSetting) {
                    return ((Setting.NotificationSetting) s).getPush() == NotificationType.MENTIONED;
                }
            }
            return false;
        });
        // Child 1 of a choice row is its mark; it turns visible once the row is the chosen one.
        LoginScreens.waitFor("the mark", () -> ((ViewGroup) mentions).getChildAt(1).getVisibility() == View.VISIBLE);
        // The other notification row's mark is gone, so only one choice is marked.
        assertEquals(View.GONE, ((ViewGroup) row(main, "All messages")).getChildAt(1).getVisibility());

        View callsOff = row(main, "Call notifications off");
        callsOff.performClick();
        // Compares against a VoipSetting built with use false, through the equality serverHolds
        // uses.
        LoginScreens.waitFor("calls off at the server", () -> serverHolds(Setting.VoipSetting.builder().use(false).build()));
        LoginScreens.waitFor("the mark", () -> ((ViewGroup) callsOff).getChildAt(1).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theNewsSwitchIsTrackedAsTurningTheNewsOnOrOff() {
        ReflectionHelpers.setStaticField(BaseLog.class, "logcatEnabled", true);
        Switch news = main.findViewById(R.id.news_switch);
        // The wanted log text depends on the switch's state before the tap, so either starting
        // state works.
        boolean on = news.isChecked();
        String wanted = "action : Dorvitro! News > " + (on ? "끄기" : "켜기");
        news.performClick();
        LoginScreens.waitFor("the news event", () ->
                ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains(wanted)));
        ReflectionHelpers.setStaticField(BaseLog.class, "logcatEnabled", false);

        // Back as it was at the server, which the other cases start from.
        LoginScreens.waitFor("the news switched", () -> PreferenceProvider.getCurrentSettingPreference().isStreamEnable() != on);
        news.performClick();
        LoginScreens.waitFor("the news back", () -> PreferenceProvider.getCurrentSettingPreference().isStreamEnable() == on);
    }

    @Test
    public void theRowsKeepLocalChoicesAndOpenTheirScreens() {
        Switch vibrate = main.findViewById(R.id.switch_vibrate);
        boolean vibrating = vibrate.isChecked();
        row(main, "Vibrate").performClick();
        // Vibrate is kept on the phone, so the preference has flipped right after the tap, with no
        // wait.
        assertEquals(!vibrating, PreferenceProvider.getCurrentSettingPreference().isVibrateEnabled());

        row(main, "Sound").performClick();
        SoundSelectActivity sound = next(SoundSelectActivity.class);
        View ringtone = ChannelScreens.textView(sound, "Dorvitro ringtone 3");
        // Climbs to the ringtone's RecyclerView row so the selection goes to the bound item.
        while (!(ringtone.getParent() instanceof RecyclerView)) {
            ringtone = (View) ringtone.getParent();
        }
        ringtone.performClick();
        sound.findViewById(R.id.btn_ok).performClick();
        // OK both stores the sound and finishes the sound screen.
        assertTrue(sound.isFinishing());
        assertEquals("Dorvitro ringtone 3", PreferenceProvider.getCurrentSettingPreference().getSelectedSoundName());

        row(main, "Do not disturb").performClick();
        NoAlarmSettingActivity noAlarm = next(NoAlarmSettingActivity.class);
        noAlarm.findViewById(R.id.btn_ok).performClick();
        assertTrue("OK closes the screen", noAlarm.isFinishing());

        row(main, "About").performClick();
        // The About row is checked only by the class its started intent names.
        assertEquals(AboutActivity.class.getName(), AppStart.awaitStarted(main).getComponent().getClassName());

        main.findViewById(R.id.btn_feedback).performClick();
        Intent chooser = AppStart.awaitStarted(main);
        // Feedback starts a chooser; the mail intent is wrapped in its EXTRA_INTENT, a SENDTO with
        // a mailto URI.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        // A long press on About reveals the hidden debug row.
        main.findViewById(R.id.btn_about).performLongClick();
        LoginScreens.waitFor("the debug row", () -> main.findViewById(R.id.frame_debug_mode).isShown());
        main.findViewById(R.id.btn_debug_mode).performClick();
        // The debug screen is a fragment put in the main activity's content frame, not a new
        // activity.
        LoginScreens.waitFor("the debug screen", () -> main.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof DebugPreferencesFragment);
    }
}
