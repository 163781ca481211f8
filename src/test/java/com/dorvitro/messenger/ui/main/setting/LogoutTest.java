/*
 * Drives a whole logout. The test signs in, keeps the session value, opens the settings tab,
 * scrolls to the logout row, whose label comes from an HTML string with the tenant's name, and
 * confirms the dialog. It then follows the started intents to the restarted launcher and checks
 * that it goes on to the new login. Last it checks that the stored accounts are empty and that the
 * server refuses the old session with 401.
 */
package com.dorvitro.messenger.ui.main.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.dorvitro.error.HttpException;
import com.dorvitro.login.LoginScreens;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.ui.channel.ChannelScreens;
import com.dorvitro.messenger.ui.launcher.AppStart;
import com.dorvitro.messenger.ui.launcher.LauncherActivity;
import com.dorvitro.messenger.ui.main.MainActivity;
import com.dorvitro.messenger.ui.main.MainTab;
import com.dorvitro.repository.RepositoryHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Logging out from the main screen's settings tab ends the session at the server, forgets the
 * tenant and starts the app over at the login.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @After
    public void tearDown() {
        AppStart.stop();
    }

    @Test
    public void logoutFromSettingsEndsTheSessionAndOpensTheLogin() throws Exception {
        AppStart.startProcess();
        MainActivity main = AppStart.startSignedIn("bob@acme.example", "bob-pass");
        // The session is read before logout so the server can be asked about it afterwards.
        String session = LoginScreens.accountManager().getSession().getValue();
        AppStart.openTab(main, MainTab.Setting);
        // The resource holds HTML markup; fromHtml(...).toString() strips it so the text matches
        // what the row displays.
        String label = Html.fromHtml(main.getString(R.string.logout_with_tenant, "Acme")).toString();
        // The user scrolls down to the last row.
        ScrollView rows = (ScrollView) ((ViewGroup) AppStart.settingsTab(main)).getChildAt(0);
        // Each poll scrolls the rows to the bottom and then checks the label; the wait repeats
        // until both hold.
        LoginScreens.waitFor("the logout row", () -> rows.fullScroll(View.FOCUS_DOWN) && ChannelScreens.shows(main, label));
        ChannelScreens.textView(main, label).performClick();
        // The latest dialog is the confirmation opened by the tap.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.setting_logout_confirm), LoginScreens.dialogMessage(confirm));
        LoginScreens.confirm(confirm);

        // The sign-in's own start of the login is still queued; the restart comes after it.
        Intent restart;
        // Skips every started intent until one carries the launcher action, since the queued login
        // start from sign-in comes first.
        do {
            restart = AppStart.awaitStarted(main);
        } while (!"com.dorvitro.messenger.action.LAUNCHER".equals(restart.getAction()));
        // Builds a launcher from the restart intent as Android would resolve it, then moves it
        // past the optional update step.
        LauncherActivity launcher = AppStart.pastOptionalUpdate(AppStart.started(Robolectric.buildActivity(
                LauncherActivity.class, AppStart.resolved(restart))).setup()).get();
        Intent next = AppStart.awaitStartedForResult(launcher).intent;
        assertEquals("the launcher went on to " + next, "com.dorvitro.messenger.action.LOGIN_NEW", next.getAction());
        // The repository is built fresh and read directly; an empty list means the tenant was
        // forgotten.
        assertTrue("the tenant is still stored", new RepositoryHolder()
                .getAccountRepository(RuntimeEnvironment.getApplication()).getItems().blockingGet().isEmpty());
        try {
            // blockingGet rethrows the server's error, so success here means the session still
            // works and the case fails.
            LoginScreens.accountManager().getAccountRepository().checkSession("acme.service.example", "SESSION", session).blockingGet();
            fail("the session still works");
        } catch (HttpException e) {
            // Only a 401 passes; any other HTTP code fails the assertion.
            assertEquals(401, e.getCode());
        }
    }
}
