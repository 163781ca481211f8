/*
 * Robolectric tests of the saved-account list on MessengerLoginActivity. Accounts are created by
 * full sign-ins through LoginScreens, then the login screen is reopened with the account selector
 * requested and rows are looked up by account name. One test checks that two valid accounts show
 * their tenant and state and that tapping one logs in again. The other ends a session at the
 * server and checks that the row is marked expired and opens that tenant's sign-in page.
 */
package com.dorvitro.login.ui.fragment.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.entity.LoginType;
import com.dorvitro.login.LoginScreens;
import com.dorvitro.login.R;
import com.dorvitro.messenger.ui.login.MessengerLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The saved-account list of the login screen and logging in again from it.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountListFragmentTest {

    private LoginRepository accountManager;

    @Before
    public void setUp() throws Exception {
        LoginScreens.startFresh();
        accountManager = LoginScreens.accountManager();
    }

    private static ViewGroup accountList(MessengerLoginActivity activity) {
        LoginScreens.waitFor("the account list", () -> LoginScreens.fragment(activity, "AccountSelectFragmentTag") != null
                && LoginScreens.fragment(activity, "AccountSelectFragmentTag").getView() != null);
        // The earlier wait ensures the fragment and its view exist before the list is looked up.
        return LoginScreens.fragment(activity, "AccountSelectFragmentTag").getView().findViewById(R.id.account_list);
    }

    private static View row(ViewGroup list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_account_name)).getText().toString())) {
                return row;
            }
        }
        // Returns null when no row shows that name; the waits below treat that as not loaded yet.
        return null;
    }

    private static String state(View row) {
        TextView state = row.findViewById(R.id.tv_account_state);
        // A hidden state label counts as empty, so tests compare against "" instead of leftover
        // text.
        return state.getVisibility() == View.VISIBLE ? state.getText().toString() : "";
    }

    private static String signIn(LoginType type, String tenant, String user, String password, boolean addAccount) throws Exception {
        // The addAccount flag is passed through as the launcher extra, and the account selector is
        // never requested for a sign-in.
        MessengerLoginActivity login = LoginScreens.openMessengerLogin(MessengerLoginActivity.class, addAccount, false);
        String session = LoginScreens.signIn(login, type, tenant, user, password);
        // Waits until the login screen finishes so the account is stored before the next step uses
        // it.
        LoginScreens.waitFor("the login", login::isFinishing);
        return session;
    }

    @Test
    public void aSavedAccountLogsInAgainFromTheList() throws Exception {
        signIn(LoginType.CLOUD, "acme", "alice@acme.example", "alice-pass", false);
        // The second tenant's sign-in is made with addAccount true, so it is added alongside
        // Alice's account.
        signIn(LoginType.CLOUD, "initech", "erin@initech.example", "erin-pass", true);

        MessengerLoginActivity screen = LoginScreens.openMessengerLogin(MessengerLoginActivity.class, false, true);
        ViewGroup list = accountList(screen);
        // Both rows must be enabled before any is read, since the wait counts only enabled rows as
        // checked.
        LoginScreens.waitFor("both sessions checked", () -> list.getChildCount() == 2
                && row(list, "Alice Kim") != null && row(list, "Alice Kim").isEnabled()
                && row(list, "Erin Cho") != null && row(list, "Erin Cho").isEnabled());
        assertEquals("Acme", ((TextView) row(list, "Alice Kim").findViewById(R.id.tv_account_tenant)).getText().toString());
        // Only Erin, who signed in last, has the signed-in label; Alice's row shows no state.
        assertEquals(screen.getString(R.string.account_list_signed_in), state(row(list, "Erin Cho")));
        assertEquals("", state(row(list, "Alice Kim")));

        row(list, "Alice Kim").performClick();

        LoginScreens.waitFor("the login again", screen::isFinishing);
        // Logging in again returns RESULT_OK and makes Alice's tenant 100 and member 501 the
        // current ones.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("100", accountManager.getTenantId());
        assertEquals("501", accountManager.getMemberId());
    }

    @Test
    public void anExpiredAccountIsMarkedAndOpensItsSignInPage() throws Exception {
        String session = signIn(LoginType.CLOUD, "acme", "alice@acme.example", "alice-pass", false);
        // Ends the session at the server so the list's session check finds it expired.
        LoginScreens.expireSession("acme.service.example", session);

        MessengerLoginActivity screen = LoginScreens.openMessengerLogin(MessengerLoginActivity.class, false, true);
        ViewGroup list = accountList(screen);
        LoginScreens.waitFor("the session check", () -> row(list, "Alice Kim") != null
                && screen.getString(R.string.account_list_session_expired).equals(state(row(list, "Alice Kim"))));

        row(list, "Alice Kim").performClick();

        android.webkit.WebView page = LoginScreens.signInPage(screen);
        // The expired row opens the sign-in page with nextUrl=%2Fmessenger, whereas the settings
        // entry used %2F.
        assertEquals("https://acme.service.example/auth/mobile/aos/signin?nextUrl=%2Fmessenger", shadowOf(page).getLastLoadedUrl());
    }
}
