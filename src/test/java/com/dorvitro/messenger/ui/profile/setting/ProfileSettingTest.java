package com.dorvitro.messenger.ui.profile.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.dorvitro.login.LoginScreens;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.testing.StandInMember;
import com.dorvitro.messenger.ui.channel.ChannelScreens;
import com.dorvitro.messenger.ui.launcher.AppStart;
import com.dorvitro.messenger.ui.main.MainActivity;
import com.dorvitro.messenger.ui.main.setting.SettingFragment;
import com.dorvitro.messenger.ui.picker.DateTimePickerDialog;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/**
 * The member's own profile settings, opened from the settings tab: a new start of the office
 * hours picked on the screen is stored on the server, and so is an absence set there, which the
 * screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingTest {

    @After
    public void tearDown() {
        AppStart.stop();
    }

    @Test
    public void officeHoursPickedOnTheProfileSettingsReachTheServer() throws Exception {
        // openProfileSettings with no arguments uses the default account.
        ProfileSettingActivity settings = openProfileSettings();
        // The user scrolls down to the office hours.
        View hours = settings.findViewById(R.id.office_hour_setting_container);
        LoginScreens.waitFor("the office hours", () -> {
            // Each poll asks the scroll parent to bring the whole container on screen, then checks
            // that the end time shows.
            hours.requestRectangleOnScreen(new Rect(0, 0, hours.getWidth(), hours.getHeight()), true);
            return ChannelScreens.shows(settings, "18:00");
        });

        // Tapping the shown start time opens the time picker.
        ChannelScreens.tap(settings, "09:00");
        DateTimePickerDialog picker = (DateTimePickerDialog) ShadowDialog.getLatestDialog();
        // onTimeChanged sets 08:30 directly, without turning the picker's wheels.
        picker.onTimeChanged(8, 30);
        picker.findViewById(R.id.btnOk).performClick();

        // A second client reads the server, so the check goes through the server rather than the
        // app's cache.
        StandInMember alice = StandInMember.signIn("acme.service.example", "alice@acme.example", "alice-pass");
        LoginScreens.waitFor("the office hours on the server", () -> {
            try {
                JsonObject stored = alice.call("GET", "/v2/mapi/members/501", null).getAsJsonObject()
                        .getAsJsonObject("content").getAsJsonObject("officeHours");
                // The poll ends once the stored begin is 08:30; the end is not checked.
                return "08:30".equals(stored.get("begin").getAsString());
            } catch (java.io.IOException e) {
                // An IOException ends the wait as an AssertionError that keeps the cause.
                throw new AssertionError(e);
            }
        });
        // The screen then shows the new start.
        ChannelScreens.waitForText(settings, "08:30");
    }

    @Test
    public void anAbsenceSetOnTheProfileSettingsReachesTheServerAndShows() throws Exception {
        ProfileSettingActivity settings = openProfileSettings();
        View absence = settings.findViewById(R.id.absence_setting_container);
        LoginScreens.waitFor("the absence switch", () -> {
            absence.requestRectangleOnScreen(new Rect(0, 0, absence.getWidth(), absence.getHeight()), true);
            return absence.isShown();
        });
        // Turning absence on fills in the default vacation rows.
        settings.findViewById(R.id.absence_setting_switch).performClick();
        // By default the absence is a vacation from today 00:00 to tomorrow 00:00; the user moves its end.
        Calendar end = Calendar.getInstance();
        // Calendar.add rolls over month ends, so on the last day of a month the end falls on the
        // 1st of the next.
        end.add(Calendar.DAY_OF_MONTH, 1);
        end.set(Calendar.HOUR_OF_DAY, 17);
        end.set(Calendar.MINUTE, 45);
        // The expected row text uses the screen's own pattern, such as 17:45 after the date.
        String endText = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault()).format(end.getTime());
        View endRow = settings.findViewById(R.id.absence_end);
        LoginScreens.waitFor("the absence rows", endRow::isShown);
        endRow.performClick();
        DateTimePickerDialog picker = (DateTimePickerDialog) ShadowDialog.getLatestDialog();
        // Only the time is set, since the default end already falls on tomorrow.
        picker.onTimeChanged(17, 45);
        picker.findViewById(R.id.btnOk).performClick();

        StandInMember alice = StandInMember.signIn("acme.service.example", "alice@acme.example", "alice-pass");
        LoginScreens.waitFor("the absence on the server", () -> {
            try {
                JsonObject stored = alice.call("GET", "/v2/mapi/members/501/settings/common.vacation", null).getAsJsonObject()
                        .getAsJsonObject("content").getAsJsonObject("value");
                // Requires type vacation and a set displayProfileFlag, then compares endedAt by
                // prefix up to the minute, so seconds and a zone suffix don't matter; both
                // patterns use the default time zone.
                return "vacation".equals(stored.get("type").getAsString()) && stored.get("displayProfileFlag").getAsBoolean()
                        && stored.get("endedAt").getAsString().startsWith(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault()).format(end.getTime()));
            } catch (java.io.IOException e) {
                // An IOException ends the wait as an AssertionError that keeps the cause.
                throw new AssertionError(e);
            }
        });
        LoginScreens.waitFor("the absence on the screen", () -> {
            endRow.requestRectangleOnScreen(new Rect(0, 0, endRow.getWidth(), endRow.getHeight()), true);
            // Both the absence type and the new end must show on the screen.
            return ChannelScreens.shows(settings, settings.getString(R.string.vacation)) && ChannelScreens.shows(settings, endText);
        });
    }

    /** Dana has no office hours yet: she picks the first start time on her profile settings. */
    @Test
    public void aFirstOfficeHourStartIsPickedByAMemberWithoutOfficeHours() throws Exception {
        // This account has no office hours yet.
        ProfileSettingActivity settings = openProfileSettings("dana@tiny.example", "dana-pass");
        View start = settings.findViewById(R.id.office_hour_start);
        LoginScreens.waitFor("the office hour rows", () -> {
            start.requestRectangleOnScreen(new Rect(0, 0, start.getWidth(), start.getHeight()), true);
            // Waits until the start row is both shown and clickable, since a row that is not
            // clickable would start nothing.
            return start.isShown() && start.isClickable();
        });

        start.performClick();
        DateTimePickerDialog picker = (DateTimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker opens even though no start exists yet.
        assertTrue(picker.isShowing());
        picker.onTimeChanged(8, 30);
        picker.findViewById(R.id.btnOk).performClick();

        StandInMember dana = StandInMember.signIn("tiny.service.example", "dana@tiny.example", "dana-pass");
        LoginScreens.waitFor("the office hours on the server", () -> {
            try {
                JsonObject member = dana.call("GET", "/v2/mapi/members/531", null).getAsJsonObject().getAsJsonObject("content");
                // has() guards the read: before the save the record has no officeHours, and the
                // poll returns false instead of throwing.
                return member.has("officeHours") && "08:30".equals(member.getAsJsonObject("officeHours").get("begin").getAsString());
            } catch (java.io.IOException e) {
                // An IOException ends the wait as an AssertionError that keeps the cause.
                throw new AssertionError(e);
            }
        });
    }

    /** Bob's organization does not let its members edit office hours: tapping his start time opens no picker. */
    @Test
    public void officeHoursThatMayNotBeEditedOpenNoPickerWhenTapped() throws Exception {
        // The server must be running before its data can be edited.
        StandInServer.ensureStarted();
        // Turns off the tenant's officeHour flag, so members may not edit their hours.
        StandInServer.editData(data -> officeHoursEditable(data, false));
        try {
            ProfileSettingActivity settings = openProfileSettings("bob@acme.example", "bob-pass");
            View hours = settings.findViewById(R.id.office_hour_setting_container);
            // The arrow inside the start row goes GONE when hours may not be edited.
            View arrow = settings.findViewById(R.id.office_hour_start).findViewById(R.id.arrow);
            LoginScreens.waitFor("the office hours without arrows", () -> {
                hours.requestRectangleOnScreen(new Rect(0, 0, hours.getWidth(), hours.getHeight()), true);
                return ChannelScreens.shows(settings, "19:00") && arrow.getVisibility() == View.GONE;
            });
            // Bob's office hours are changed elsewhere; the screen shows the new start.
            StandInMember bob = StandInMember.signIn("acme.service.example", "bob@acme.example", "bob-pass");
            // The hours change on the server through the member's own record, and the screen is
            // expected to pick up the new start.
            bob.call("PUT", "/v2/mapi/members/me", "{\"officeHours\":{\"begin\":\"07:30\",\"end\":\"19:00\"}}");
            ChannelScreens.waitForText(settings, "07:30");

            ChannelScreens.tap(settings, "07:30");
            // latest dialog may be null or some other dialog; either way it must not be a time
            // picker.
            assertFalse("a time picker opened", ShadowDialog.getLatestDialog() instanceof DateTimePickerDialog);
        } finally {
            // Restores editing even when an assertion fails, as the other cases rely on editable
            // hours.
            StandInServer.editData(data -> officeHoursEditable(data, true));
        }
    }

    private static ProfileSettingActivity openProfileSettings() throws Exception {
        return openProfileSettings("alice@acme.example", "alice-pass");
    }

    /** Opens the member's own profile settings from the settings tab of the main screen. */
    private static ProfileSettingActivity openProfileSettings(String user, String password) throws Exception {
        MainActivity main = ChannelScreens.mainScreen(user, password);
        // A one-element array lets the lambda hand the found row out of the wait.
        View[] profileRow = new View[1];
        LoginScreens.waitFor("the settings tab", () -> {
            // The fragments are scanned again on each poll, since the settings fragment and its
            // view may not exist yet.
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                profileRow[0] = f instanceof SettingFragment && f.getView() != null ? f.getView().findViewById(R.id.btn_profile) : profileRow[0];
            }
            return profileRow[0] != null;
        });
        // Clears earlier started intents so startNext picks up the profile settings screen.
        ChannelScreens.drainStarted();
        profileRow[0].performClick();
        ProfileSettingActivity settings = ChannelScreens.startNext(main, ProfileSettingActivity.class);
        return settings;
    }

    private static void officeHoursEditable(JsonObject data, boolean editable) {
        data.getAsJsonArray("tenants").get(0).getAsJsonObject().getAsJsonObject("settings").getAsJsonObject("personalProfile").addProperty("officeHour", editable);
    }
}
