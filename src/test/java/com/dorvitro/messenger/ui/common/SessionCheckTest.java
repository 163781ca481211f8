/*
 * Tests two session paths after a cloud login through MessengerLoginActivity. The first expires
 * the server session and opens a screen. It checks that the screen shows the login-invalid dialog,
 * and that after confirming, the screen finishes and starts the launcher action with tenant id
 * "100". It also checks that the account manager no longer reports a login. The second reads the
 * session's access token straight from the server's members/me endpoint with OkHttp. It then
 * builds a MultiTenantItemManager on the app's repositories and checks that refreshAccessToken
 * returns that token and stores it. setUp gives each test a fresh start.
 */
package com.dorvitro.messenger.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.entity.LoginType;
import com.dorvitro.login.LoginScreens;
import com.dorvitro.entity.MultiTenantItem;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.multitenant.MultiTenantItemManager;
import com.dorvitro.repository.RepositoryHolder;
import com.dorvitro.messenger.ui.login.MessengerLoginActivity;
import com.dorvitro.messenger.ui.main.setting.alarm.NoAlarmSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The session check every screen makes when it comes to the front, and the refresh of a
 * tenant's messenger access token (the websocket's token).
 */
@RunWith(RobolectricTestRunner.class)
public class SessionCheckTest {

    private LoginRepository accountManager;

    @Before
    public void setUp() throws Exception {
        LoginScreens.startFresh();
        // Taken after startFresh and kept, so both tests can read the login state after their
        // flows and the second can build repositories on it.
        accountManager = LoginScreens.accountManager();
    }

    @Test
    public void anExpiredSessionAsksToLogInAgainAndRenewsTheTenant() throws Exception {
        MessengerLoginActivity login = LoginScreens.openMessengerLogin(MessengerLoginActivity.class, false, false);
        String session = LoginScreens.signIn(login, LoginType.CLOUD, "acme", "alice@acme.example", "alice-pass");
        LoginScreens.waitFor("the login", login::isFinishing);
        // Only the server's copy of the session is expired; the app still holds it, so the next
        // check has to discover the expiry.
        LoginScreens.expireSession("acme.service.example", session);

        // setup() takes the activity through create, start and resume, which brings it to the
        // front and triggers the check.
        NoAlarmSettingActivity screen = Robolectric.buildActivity(NoAlarmSettingActivity.class).setup().get();

        // The check answers asynchronously, so this polls until the latest dialog exists and is
        // showing.
        LoginScreens.waitFor("the login-invalid dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Compared with the string resource, so the test follows whatever text the resource holds.
        assertEquals(screen.getString(R.string.dialog_message_login_invalidate), LoginScreens.dialogMessage(dialog));
        LoginScreens.confirm(dialog);

        LoginScreens.waitFor("the renewal", screen::isFinishing);
        // The launcher intent is taken from the finished screen's started-activity queue.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.dorvitro.messenger.action.LAUNCHER", next.getAction());
        // The launcher opens the login screen to renew this tenant's account.
        assertEquals("100", next.getStringExtra("EXTRA_TENANT_ID"));
        // Confirming the dialog cleared the login, not just the screen.
        assertFalse(accountManager.isLogged());
    }

    @Test
    public void aRefreshedAccessTokenIsStoredOnTheTenantAccount() throws Exception {
        MessengerLoginActivity login = LoginScreens.openMessengerLogin(MessengerLoginActivity.class, false, false);
        String session = LoginScreens.signIn(login, LoginType.CLOUD, "acme", "alice@acme.example", "alice-pass");
        LoginScreens.waitFor("the login", login::isFinishing);
        String serverToken;
        // The token the server gives at result.content.accessToken; try-with-resources closes the
        // response body.
        try (okhttp3.Response me = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url("https://acme.service.example/messenger/v1/api/members/me").header("Cookie", "SESSION=" + session).build()).execute()) {
            serverToken = com.google.gson.JsonParser.parseString(me.body().string()).getAsJsonObject()
                    .getAsJsonObject("result").getAsJsonObject("content").get("accessToken").getAsString();
        }

        // As the websocket layer does for a stored tenant without a token.
        MultiTenantItemManager tenants = new MultiTenantItemManager(new com.dorvitro.tenant.MultiTenantRepository(
                new RepositoryHolder().getAccountRepository(login), accountManager, accountManager.getAccountRepository()),
                DataComponent.getMessengerValidator());
        // After a fresh start and one sign-in, the first stored tenant is this login's tenant.
        MultiTenantItem item = tenants.getItems().blockingGet().get(0);
        MultiTenantItem refreshed = tenants.refreshAccessToken(item).blockingGet();

        assertEquals(serverToken, refreshed.getAccessToken());
        // Reading the items again proves the token was stored, not only returned.
        assertEquals(serverToken, tenants.getItems().blockingGet().get(0).getAccessToken());
    }
}
