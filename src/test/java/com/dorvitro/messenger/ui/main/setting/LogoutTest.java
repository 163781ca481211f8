package com.dorvitro.messenger.ui.main.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.entity.LoginType;
import com.dorvitro.error.HttpException;
import com.dorvitro.login.LoginScreens;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.ui.login.MessengerLoginActivity;
import com.dorvitro.messenger.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * J9: logging out from the main screen's settings tab ends the session at the server and starts
 * the app over.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    private LoginRepository accountManager;

    @Before
    public void setUp() throws Exception {
        LoginScreens.startFresh();
        accountManager = LoginScreens.accountManager();
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void logoutFromSettingsEndsTheSessionAndStartsOver() throws Exception {
        MessengerLoginActivity login = LoginScreens.openMessengerLogin(MessengerLoginActivity.class, false, false);
        String session = LoginScreens.signIn(login, LoginType.CLOUD, "acme", "alice@acme.example", "alice-pass");
        LoginScreens.waitFor("the login", login::isFinishing);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String label = Html.fromHtml(main.getString(R.string.logout_with_tenant, "Acme")).toString();
        LoginScreens.waitFor("the settings tab", () -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof SettingFragment && f.getView() != null && findText(f.getView(), label) != null) {
                    return true;
                }
            }
            return false;
        });
        View settings = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingFragment) {
                settings = f.getView();
            }
        }
        findText(settings, label).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.setting_logout_confirm), LoginScreens.dialogMessage(confirm));
        LoginScreens.confirm(confirm);

        LoginScreens.waitFor("the restart", () -> {
            Intent next = shadowOf(main).peekNextStartedActivity();
            return next != null && "com.dorvitro.messenger.action.LAUNCHER".equals(next.getAction());
        });
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        try {
            accountManager.getAccountRepository().checkSession("acme.service.example", "SESSION", session).blockingGet();
            fail("the session still works");
        } catch (HttpException e) {
            assertEquals(401, e.getCode());
        }
    }
}
