/*
 * Robolectric test of adding an account from the system settings. The authenticator's addAccount
 * answer must carry an intent for SystemLoginActivity. That activity is then started and driven
 * through the cloud login type, tenant entry and sign-in page with LoginScreens. The test then
 * waits for the activity to finish and for an account of the type to appear in AccountManager with
 * the tenant's user data.
 */
package com.dorvitro.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.dorvitro.login.LoginScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Adding an account from Android's account settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemLoginTest {

    @Before
    public void setUp() throws Exception {
        // Every test begins signed out with no stored tenant accounts, because the repositories
        // live for the whole process.
        LoginScreens.startFresh();
    }

    @Test
    public void addAccountFromSettingsSignsInAndStoresTheTenantAccount() throws Exception {
        AccountAuthenticator authenticator = new AccountAuthenticator(RuntimeEnvironment.getApplication());
        // Only the account type is supplied; the returned bundle must hold a launch intent, not a
        // finished account.
        Bundle answer = authenticator.addAccount(null, LoginScreens.ACCOUNT_TYPE, null, null, null);
        Intent intent = answer.getParcelable(AccountManager.KEY_INTENT);
        assertEquals(SystemLoginActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<SystemLoginActivity> controller = Robolectric.buildActivity(SystemLoginActivity.class, intent).setup();
        SystemLoginActivity activity = controller.get();

        LoginScreens.chooseLoginType(activity, com.dorvitro.entity.LoginType.CLOUD);
        LoginScreens.enterTenant(activity, "acme");
        WebView page = LoginScreens.signInPage(activity);
        // This entry asks the sign-in page to return to the root path, encoded here as
        // nextUrl=%2F.
        assertEquals("https://acme.service.example/auth/mobile/aos/signin?nextUrl=%2F", org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl());

        String finalizeUrl = LoginScreens.completeSignIn(page, "alice@acme.example", "alice-pass");
        assertTrue(finalizeUrl, finalizeUrl.contains("auth/signin/finalize"));
        // A true result means the WebViewClient handled the finalize URL itself rather than
        // letting the page load it.
        assertTrue(LoginScreens.navigate(page, finalizeUrl));

        LoginScreens.waitFor("the login to finish", activity::isFinishing);
        // Storing the account can lag behind the activity finishing, so it gets its own wait
        // before the accounts are read.
        LoginScreens.waitFor("the stored account", () -> LoginScreens.tenantAccounts(activity).length > 0);
        Account[] accounts = LoginScreens.tenantAccounts(activity);
        assertEquals(1, accounts.length);
        // The account name is the member's name followed by the tenant name, for example "Alice
        // Kim" plus "Acme".
        assertEquals("Alice Kim Acme", accounts[0].name);
        AccountManager am = AccountManager.get(activity);
        assertEquals("100", am.getUserData(accounts[0], "TENANT_ID"));
        assertEquals("501", am.getUserData(accounts[0], "MEMBER_ID"));
        assertEquals("acme.service.example", am.getUserData(accounts[0], "DOMAIN"));
        // Holds the literal "SESSION", the same name as the cookie the sign-in set, not the
        // session value.
        assertEquals("SESSION", am.getUserData(accounts[0], "SESSION_KEY"));
    }
}
