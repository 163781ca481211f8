/*
 * Signs Alice in to the cloud tenant acme through MessengerLoginActivity, checks the footprint the
 * repository stored, then opens the login again to add an account and checks the history on it.
 * Choosing the history chip fills the tenant input and looks the tenant up, which gives the
 * already-signed-in error and dialog. setUp starts the login screens afresh and keeps the account
 * repository both steps read.
 */
package com.dorvitro.messenger.ui.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.entity.LoginFootPrint;
import com.dorvitro.entity.LoginType;
import com.dorvitro.login.LoginScreens;
import com.dorvitro.login.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The login history (footprints) recorded by a login and offered on the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginHistoryTest {

    private LoginRepository accountManager;

    @Before
    public void setUp() throws Exception {
        // The fresh start leaves no footprints behind, so the test's one login is the only entry
        // that follows.
        LoginScreens.startFresh();
        accountManager = LoginScreens.accountManager();
    }

    @Test
    public void aLoginIsRecordedAndOfferedAgainOnTheLoginScreen() throws Exception {
        // Opened with both flags false, for a first sign-in.
        MessengerLoginActivity first = LoginScreens.openMessengerLogin(MessengerLoginActivity.class, false, false);
        LoginScreens.signIn(first, LoginType.CLOUD, "acme", "alice@acme.example", "alice-pass");
        LoginScreens.waitFor("the login to finish", first::isFinishing);

        // Footprint 0 is the login just made, since no other login happened after setUp.
        LoginFootPrint last = accountManager.getFootPrints().get(0);
        assertEquals("Acme", last.getTenantName());
        assertEquals("acme", last.getTenantCode());
        assertEquals(LoginType.CLOUD, last.getLoginType());

        // Adding an account: the history offers Acme; choosing it fills the input and looks the
        // tenant up, which is already signed in.
        MessengerLoginActivity second = LoginScreens.openMessengerLogin(MessengerLoginActivity.class, true, false);
        // The tenant fragment and its history layout appear after the activity opens, so the wait
        // checks both before any view is read.
        LoginScreens.waitFor("the history", () -> LoginScreens.fragment(second, "LoginTenantFragmentTag") != null
                && LoginScreens.fragment(second, "LoginTenantFragmentTag").getView().findViewById(R.id.flowlayout) != null);
        View input = LoginScreens.fragment(second, "LoginTenantFragmentTag").getView();
        ViewGroup history = input.findViewById(R.id.flowlayout);
        // The history shows one chip per footprint; the first is Acme's.
        TextView chip = (TextView) history.getChildAt(0);
        assertEquals("Acme", chip.getText().toString());

        chip.performClick();

        EditText cloud = input.findViewById(R.id.cloud).findViewById(R.id.input_org);
        // The tenant lookup answers later, so the test waits for the error before it checks the
        // filled text.
        LoginScreens.waitFor("the already-logged-in error", () -> cloud.getError() != null);
        assertEquals("acme", cloud.getText().toString());
        assertEquals(second.getString(R.string.error_already_logged_in_organization), cloud.getError().toString());
        // Besides the field error, the lookup shows a dialog that offers a move to the already
        // signed-in tenant.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(second.getString(R.string.alert_already_logged_in_tenant_move), LoginScreens.dialogMessage(dialog));
        // Runs what is still posted on the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
