/*
 * Signs into two tenants in turn through the login activity, then opens the login screen a third
 * time and types the first tenant's code. The screen offers to move to that already signed-in
 * tenant, and confirming the offer switches the current login without a new sign-in. The asserts
 * check that the active login info, tenant name and newest footprint belong to the first tenant
 * and reuse its stored session. setUp resets login state before taking the repository handle.
 */
package com.dorvitro.messenger.ui.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.entity.LoginInfo;
import com.dorvitro.entity.LoginType;
import com.dorvitro.login.LoginScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Switching to another stored tenant; here from the login screen, which offers to move to a
 * tenant that is already signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class TenantSwitchTest {

    private LoginRepository accountManager;

    @Before
    public void setUp() throws Exception {
        LoginScreens.startFresh();
        accountManager = LoginScreens.accountManager();
    }

    @Test
    public void movingToAStoredTenantLogsInWithItsStoredSession() throws Exception {
        // Only this first opening passes false as the first flag, before any tenant is stored;
        // later openings pass true.
        MessengerLoginActivity acme = LoginScreens.openMessengerLogin(MessengerLoginActivity.class, false, false);
        String acmeSession = LoginScreens.signIn(acme, LoginType.CLOUD, "acme", "alice@acme.example", "alice-pass");
        LoginScreens.waitFor("the first login", acme::isFinishing);
        MessengerLoginActivity initech = LoginScreens.openMessengerLogin(MessengerLoginActivity.class, true, false);
        LoginScreens.signIn(initech, LoginType.CLOUD, "initech", "erin@initech.example", "erin-pass");
        LoginScreens.waitFor("the second login", initech::isFinishing);
        // Tenant id 120 confirms the second login is current before the switch.
        assertEquals("120", accountManager.getTenantId());

        MessengerLoginActivity screen = LoginScreens.openMessengerLogin(MessengerLoginActivity.class, true, false);
        LoginScreens.chooseLoginType(screen, LoginType.CLOUD);
        LoginScreens.enterTenant(screen, "acme");
        // getLatestDialog can return a dialog that was already dismissed, so the wait also
        // requires isShowing().
        LoginScreens.waitFor("the offer to move", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog offer = ShadowDialog.getLatestDialog();
        LoginScreens.confirm(offer);

        LoginScreens.waitFor("the switch", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        LoginInfo info = accountManager.getLoginInfo();
        assertEquals("100", info.tenantId);
        assertEquals("501", info.memberId);
        assertEquals("acme", info.tenantCode);
        assertEquals("acme.service.example", info.tenantDomain);
        // The session equals the one from the first signIn, so the stored session was reused
        // rather than a new one issued.
        assertEquals(acmeSession, info.session.getValue());
        assertEquals("Acme", accountManager.getTenantName());
        // Index 0 of the footprints must name the tenant just switched to.
        assertEquals("Acme", accountManager.getFootPrints().get(0).getTenantName());
    }
}
