/*
 * Drives the messenger login activity under Robolectric through the LoginScreens helpers, then
 * checks what the account repository and the server hold afterwards. setUp resets login state
 * before each test and only then takes the repository handle. openLoginScreen first proves that
 * the launcher's LOGIN_NEW action resolves to this activity, then builds it. Tests either sign in
 * in one step or walk through tenant input and the sign-in web page, then wait for the activity to
 * finish or for a dialog. They then compare stored login info, the persisted tenant list and
 * server-side session checks with expected values. Error tests check the shown error, the result
 * intent or dialog, and that nothing stays logged in.
 */
package com.dorvitro.messenger.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.entity.LoginInfo;
import com.dorvitro.entity.LoginType;
import com.dorvitro.entity.MultiTenantItem;
import com.dorvitro.error.HttpException;
import com.dorvitro.login.LoginScreens;
import com.dorvitro.login.R;
import com.dorvitro.login.ui.fragment.TenantInputFragment;
import com.dorvitro.messenger.ui.launcher.AppStart;
import com.dorvitro.repository.RepositoryHolder;
import com.dorvitro.tenant.MultiTenantRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Login from the messenger's login screen against the stand-in server, for the three login
 * types, and its error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class MessengerLoginTest {

    /**
     * Taken in setUp after the reset; tests read login info, tenant name and URL, and footprints
     * from it once the activity has finished.
     */
    private LoginRepository accountManager;

    @Before
    public void setUp() throws Exception {
        // The reset runs before the handle is fetched, so each test begins with no stored login
        // from an earlier test.
        LoginScreens.startFresh();
        accountManager = LoginScreens.accountManager();
    }

    /**
     * Resolving the implicit intent through the package manager checks the manifest's intent
     * filter. setup() then drives the activity through create, start and resume, so its fragments
     * and views exist before any helper touches them.
     */
    private static MessengerLoginActivity openLoginScreen() {
        Intent intent = new Intent("com.dorvitro.messenger.action.LOGIN_NEW");
        // Limiting resolution to this app's package keeps another package's filter from matching
        // the action.
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals("the launcher's login intent reaches this screen", MessengerLoginActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(MessengerLoginActivity.class, intent).setup().get();
    }

    /**
     * Reads the tenants as persisted rather than through the activity. It builds a
     * MultiTenantRepository from a fresh RepositoryHolder's account repository and the
     * tenant-context login repository, then blocks on the sorted list.
     */
    private static List<MultiTenantItem> storedTenants() {
        RepositoryHolder holder = new RepositoryHolder();
        LoginRepository accountManager = holder.getTenantContext();
        return new MultiTenantRepository(holder.getAccountRepository(RuntimeEnvironment.getApplication()),
                accountManager, accountManager.getAccountRepository()).getSortedItems().blockingGet();
    }

    @Test
    public void cloudLoginStoresTheTenantAndItsSession() throws Exception {
        MessengerLoginActivity activity = openLoginScreen();

        // signIn returns the session value the server issued, which is kept to compare with what
        // the app stored.
        String session = LoginScreens.signIn(activity, LoginType.CLOUD, "acme", "alice@acme.example", "alice-pass");

        // Login completes asynchronously; waitFor polls until the activity finishes, so the
        // assertions below see the completed state.
        LoginScreens.waitFor("the login to finish", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        LoginInfo info = accountManager.getLoginInfo();
        assertTrue(info.isLogged());
        assertEquals("100", info.tenantId);
        assertEquals("501", info.memberId);
        assertEquals("acme", info.tenantCode);
        assertEquals("acme.service.example", info.tenantDomain);
        assertEquals(LoginType.CLOUD, info.loginType);
        assertEquals(session, info.session.getValue());
        assertEquals("Acme", accountManager.getTenantName());
        assertEquals("https://acme.service.example", accountManager.getTenantUrl());

        // After a first login from a fresh start, exactly one tenant is stored, and it carries the
        // member's display name and the same session value.
        List<MultiTenantItem> tenants = storedTenants();
        assertEquals(1, tenants.size());
        assertEquals("100", tenants.get(0).getTenantId());
        assertEquals("Alice Kim", tenants.get(0).getName());
        assertEquals(session, tenants.get(0).getSessionValue());

        // The stored session is the server's: the app's own session check passes with it.
        LoginInfo checked = accountManager.getAccountRepository()
                .checkSession(info.tenantDomain, info.session.getKey(), info.session.getValue()).blockingGet().getKey();
        // checkSession's result holds a LoginInfo as its key; the member id the server reports for
        // the stored session must match the stored one.
        assertEquals("501", checked.memberId);
    }

    @Test
    public void serverLoginUsesTheTypedDomainAsIs() throws Exception {
        MessengerLoginActivity activity = openLoginScreen();
        // With SERVER the typed value is a full domain rather than a tenant code. The asserts
        // below expect it unchanged as both tenantDomain and tenantCode, while CLOUD derives the
        // domain from the code.
        LoginScreens.signIn(activity, LoginType.SERVER, "messenger.localtest.example", "bob@acme.example", "bob-pass");

        LoginScreens.waitFor("the login to finish", activity::isFinishing);
        LoginInfo info = accountManager.getLoginInfo();
        assertEquals("502", info.memberId);
        assertEquals(LoginType.SERVER, info.loginType);
        assertEquals("messenger.localtest.example", info.tenantDomain);
        assertEquals("messenger.localtest.example", info.tenantCode);
        assertEquals("messenger.localtest.example", storedTenants().get(0).getTenantCode());
    }

    @Test
    public void govLoginUsesTheGovDomain() throws Exception {
        MessengerLoginActivity activity = openLoginScreen();
        // Same tenant code as the cloud test, but the asserted domain is a separate gov host,
        // while the code stays as typed.
        LoginScreens.signIn(activity, LoginType.GOV, "acme", "carol@acme.example", "carol-pass");

        LoginScreens.waitFor("the login to finish", activity::isFinishing);
        LoginInfo info = accountManager.getLoginInfo();
        assertEquals("503", info.memberId);
        assertEquals(LoginType.GOV, info.loginType);
        assertEquals("acme.gov-service.example", info.tenantDomain);
        assertEquals("acme", info.tenantCode);
    }

    @Test
    public void aServerThatIsNoTenantShowsTheErrorWithItsCode() throws Exception {
        MessengerLoginActivity activity = openLoginScreen();
        LoginScreens.chooseLoginType(activity, LoginType.SERVER);

        // A web server, but no tenant's: its tenant lookup answers 404.
        LoginScreens.enterTenant(activity, "service.example");

        // The error sits on the org input nested inside the server view of the tenant fragment,
        // which is found by its tag.
        View input = LoginScreens.fragment(activity, "LoginTenantFragmentTag").getView();
        EditText server = input.findViewById(R.id.server).findViewById(R.id.input_org);
        LoginScreens.waitFor("the error", () -> server.getError() != null);
        // The expected text is network_error, the HTTP code in parentheses, a newline, then
        // postfix_login_error; here that is network_error + "(404)\n" + postfix_login_error.
        assertEquals(activity.getString(R.string.network_error) + "(404)\n" + activity.getString(R.string.postfix_login_error),
                server.getError().toString());
        // No web-view fragment was added, so the flow stopped at tenant input.
        assertEquals(null, LoginScreens.fragment(activity, "LoginWebViewFragmentTag"));
        assertFalse(accountManager.isLogged());
    }

    @Test
    public void aSessionTheServerRefusesShowsUnauthorized() throws Exception {
        MessengerLoginActivity activity = openLoginScreen();
        LoginScreens.chooseLoginType(activity, LoginType.CLOUD);
        LoginScreens.enterTenant(activity, "acme");
        android.webkit.WebView page = LoginScreens.signInPage(activity);
        // completeSignIn returns the finalize URL, which the test loads itself only after ending
        // the page's session.
        String finalizeUrl = LoginScreens.completeSignIn(page, "alice@acme.example", "alice-pass");
        // The page's session ends before the app checks it.
        String cookie = android.webkit.CookieManager.getInstance().getCookie(finalizeUrl);
        // A plain OkHttp call outside the app sends the web view's cookie, so the server signs out
        // that same session. Try-with-resources closes the response.
        try (okhttp3.Response r = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url("https://acme.service.example/auth/signout").header("Cookie", cookie).build()).execute()) {
            assertEquals(200, r.code());
        }

        // Loading the finalize URL now makes the app check a session the server has already ended.
        LoginScreens.navigate(page, finalizeUrl);

        LoginScreens.waitFor("the error dialog", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals(activity.getString(R.string.alert_unauthorized), LoginScreens.dialogMessage(ShadowDialog.getLatestDialog()));
        assertFalse(accountManager.isLogged());
    }

    @Test
    public void aSubscriptionWithoutAKnownPlanEndsInTheNotice() throws Exception {
        MessengerLoginActivity activity = openLoginScreen();

        LoginScreens.signIn(activity, LoginType.CLOUD, "globex", "gina@globex.example", "gina-pass");

        LoginScreens.waitFor("the login screen to close", activity::isFinishing);
        Intent result = shadowOf(activity).getResultIntent();
        assertNotNull(result);
        // For this tenant the activity closes with a result intent whose EXTRA_TEXT is that API
        // path.
        assertEquals("/v2/mapi/subscription", result.getStringExtra(Intent.EXTRA_TEXT));
        // Footprints are the login history; none may name the tenant whose login did not complete.
        assertTrue("no login history for a failed login", accountManager.getFootPrints().stream()
                .noneMatch(f -> "Globex".equals(f.getTenantName())));
    }

    @Test
    public void aDummyRoleIsLoggedOut() throws Exception {
        MessengerLoginActivity activity = openLoginScreen();

        String session = LoginScreens.signIn(activity, LoginType.CLOUD, "initech", "dave@initech.example", "dave-pass");

        // Instead of finishing, the activity shows the restricted-role dialog; confirming it
        // starts the logout.
        LoginScreens.waitFor("the restriction dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(com.dorvitro.messenger.R.string.dialog_dummy_role_restricted), LoginScreens.dialogMessage(dialog));
        LoginScreens.confirm(dialog);

        LoginScreens.waitFor("the logout", activity::isFinishing);
        assertFalse(accountManager.isLogged());
        // After logout, the next started activity carries the launcher action.
        assertEquals("com.dorvitro.messenger.action.LAUNCHER", shadowOf(activity).getNextStartedActivity().getAction());
        // The session is ended at the server too.
        try {
            // "SESSION" is the key passed with the old session value. If the check succeeds, the
            // AssertionError below is thrown; the catch does not take it, because it only takes
            // HttpException. The only passing outcome is an HttpException with code 401.
            accountManager.getAccountRepository().checkSession("initech.service.example", "SESSION", session).blockingGet();
            throw new AssertionError("the session still works");
        } catch (HttpException e) {
            assertEquals(401, e.getCode());
        }
    }

    @Test
    public void turningTheScreenKeepsOneTenantInput() {
        Intent intent = new Intent("com.dorvitro.messenger.action.LOGIN_NEW");
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The controller is kept rather than using openLoginScreen, because recreate() needs it.
        ActivityController<MessengerLoginActivity> controller = Robolectric.buildActivity(MessengerLoginActivity.class, intent).setup();
        // The tenant fragment must exist before recreating, or there would be nothing to restore
        // or duplicate.
        LoginScreens.waitFor("the tenant input", () -> LoginScreens.fragment(controller.get(), "LoginTenantFragmentTag") != null);

        // recreate() goes through a configuration change: the activity is destroyed and rebuilt
        // with its saved fragment state.
        controller.recreate();
        AppStart.idle(1000);

        // Counting TenantInputFragment instances catches a new one added on top of the restored
        // one; two would fail the assert.
        long inputs = controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof TenantInputFragment).count();
        assertEquals(1, inputs);
    }

    @Test
    public void aMailLinkOnTheSignInPageWithoutAMailAppKeepsThePage() throws Exception {
        // As on a device, starting an intent that no installed app takes fails.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // checkActivities(true) makes Robolectric throw ActivityNotFoundException when no activity
        // matches a started intent.
        MessengerLoginActivity activity = openLoginScreen();
        LoginScreens.chooseLoginType(activity, LoginType.CLOUD);
        LoginScreens.enterTenant(activity, "acme");
        android.webkit.WebView page = LoginScreens.signInPage(activity);

        // The mailto link finds no handler. The activity must keep running with the web-view
        // fragment still present, which shows the failed start did not end the sign-in page.
        assertTrue(LoginScreens.navigate(page, "mailto:support@acme.example"));
        assertFalse(activity.isFinishing());
        assertNotNull(LoginScreens.fragment(activity, "LoginWebViewFragmentTag"));
    }
}
