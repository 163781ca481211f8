package com.dorvitro.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.startup.InitializationProvider;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.entity.LoginType;
import com.dorvitro.repository.RepositoryHolder;
import com.dorvitro.repository.RepositoryInitProvider;
import com.pridalio.android.toastappbase.crypto.BaseCrypto;
import com.pridalio.android.toastappbase.crypto.FakeAndroidKeyStore;
import com.pridalio.android.testing.OnDevice;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/**
 * Test support: drives the login screens as a user would, against the stand-in server. Under
 * Robolectric the login WebView loads nothing, so the sign-in form is posted with an HTTP client
 * as the browser would, the SESSION cookie goes into android.webkit.CookieManager, and the finalize
 * URL is handed to the fragment's WebViewClient as the WebView would on that navigation.
 */
public final class LoginScreens {

    public static final String ACCOUNT_TYPE = "com.dorvitro.account";

    private static final OkHttpClient BROWSER = new OkHttpClient.Builder().followRedirects(false).build();

    private LoginScreens() {
    }

    /**
     * As the process start does: the manifest's providers run (Robolectric creates none by
     * itself) and then the application's start, the crypto store has its context, the stand-in
     * runs, and nothing of an earlier test is signed in or stored (the repositories are
     * process-wide).
     */
    public static void startFresh() throws IOException {
        // One device for the whole run: the crypto keys stay (BaseCrypto keeps its key manager
        // for the process).
        if (java.security.Security.getProvider("AndroidKeyStore") == null) {
            FakeAndroidKeyStore.install();
        }
        BaseCrypto.init(RuntimeEnvironment.getApplication());
        boolean providersRanBeforeApplication = new RepositoryHolder().isInitialized();
        Robolectric.setupContentProvider(RepositoryInitProvider.class, "com.dorvitro.messenger.repositoryinitprovider");
        Robolectric.setupContentProvider(InitializationProvider.class, "com.dorvitro.messenger.androidx-startup");
        if (!providersRanBeforeApplication) {
            // On a device the providers run before Application.onCreate, which wires the app only
            // when RepositoryInitProvider has run; Robolectric created the application first.
            RuntimeEnvironment.getApplication().onCreate();
        }
        // A device with Google Play services: Firebase is set up (its provider comes from an AAR
        // manifest, which this build doesn't merge); the logout unregisters the push token.
        try {
            OnDevice.firebaseHoldingToken(RuntimeEnvironment.getApplication(), "fcm-token-of-this-device");
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        StandInServer.ensureStarted();
        RepositoryHolder holder = new RepositoryHolder();
        LoginRepository accountManager = holder.getTenantContext();
        accountManager.clear();
        com.dorvitro.account.MultiTenantRepository tenants = holder.getAccountRepository(RuntimeEnvironment.getApplication());
        tenants.getItems().blockingGet().values().forEach(item -> tenants.deleteItem(item).blockingGet());
    }

    public static LoginRepository accountManager() {
        return new RepositoryHolder().getTenantContext();
    }

    /** Runs the main looper until the condition holds (the login works on Rx threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        fail("timed out waiting for " + what);
    }

    public static Fragment fragment(FragmentActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Types into the tenant input (the visible one of the login type) and taps Next. */
    public static void enterTenant(FragmentActivity activity, String text) {
        waitFor("the tenant input", () -> fragment(activity, "LoginTenantFragmentTag") != null
                && fragment(activity, "LoginTenantFragmentTag").getView() != null);
        View input = fragment(activity, "LoginTenantFragmentTag").getView();
        View cloud = input.findViewById(R.id.cloud);
        View section = cloud.getVisibility() == View.VISIBLE ? cloud : input.findViewById(R.id.server);
        ((EditText) section.findViewById(R.id.input_org)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
        View next = input.findViewById(R.id.next_button);
        assertEquals("Next is enabled once something is typed", true, next.isEnabled());
        next.performClick();
    }

    /** Chooses the login type through the login type menu. */
    public static void chooseLoginType(FragmentActivity activity, LoginType type) {
        waitFor("the tenant input", () -> fragment(activity, "LoginTenantFragmentTag") != null
                && fragment(activity, "LoginTenantFragmentTag").getView() != null);
        View input = fragment(activity, "LoginTenantFragmentTag").getView();
        input.findViewById(R.id.tv_login_selector).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        choosePopupItem(type == LoginType.SERVER ? R.id.login_type_server : type == LoginType.GOV ? R.id.login_type_gov : R.id.login_type_cloud);
    }

    /** Taps the item of the popup menu on screen. */
    public static void choosePopupItem(int id) {
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.widget.ListView list = findList(popup.getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((android.view.MenuItem) list.getAdapter().getItem(i)).getItemId() == id) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static android.widget.ListView findList(View view) {
        if (view instanceof android.widget.ListView) {
            return (android.widget.ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The sign-in page the login WebView was asked to open. */
    public static WebView signInPage(FragmentActivity activity) {
        waitFor("the sign-in page", () -> fragment(activity, "LoginWebViewFragmentTag") != null
                && fragment(activity, "LoginWebViewFragmentTag").getView() != null);
        WebView webView = fragment(activity, "LoginWebViewFragmentTag").getView().findViewById(R.id.login_webview);
        assertNotNull(webView);
        return webView;
    }

    /**
     * Completes the sign-in page as the browser would: posts the form, keeps the SESSION cookie
     * and follows to the finalize URL. Returns the URL the browser ends at (the sign-in page again
     * when refused).
     */
    public static String completeSignIn(WebView webView, String user, String password) throws IOException {
        String pageUrl = shadowOf(webView).getLastLoadedUrl();
        okhttp3.HttpUrl page = okhttp3.HttpUrl.get(pageUrl);
        Request post = new Request.Builder().url(page.newBuilder().query(null).build())
                .post(new FormBody.Builder()
                        .add("nextUrl", page.queryParameter("nextUrl"))
                        .add("username", user)
                        .add("password", password).build())
                .build();
        try (Response response = BROWSER.newCall(post).execute()) {
            if (response.code() != 302) {
                return pageUrl;
            }
            String location = response.header("Location");
            String setCookie = response.header("Set-Cookie");
            CookieManager.getInstance().setCookie(location, setCookie.substring(0, setCookie.indexOf(';')));
            return location;
        }
    }

    /** The WebView navigates to the URL: the fragment's WebViewClient decides. */
    public static boolean navigate(WebView webView, String url) {
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /**
     * The whole sign-in as a user does it: the login type chosen (the screen starts with the type
     * of the last login), the tenant typed, the sign-in page completed, the WebView reaching the
     * finalize URL. Returns the session value the page set.
     */
    public static String signIn(FragmentActivity activity, LoginType type, String tenant, String user, String password) throws IOException {
        chooseLoginType(activity, type);
        enterTenant(activity, tenant);
        WebView page = signInPage(activity);
        String finalizeUrl = completeSignIn(page, user, password);
        String session = CookieManager.getInstance().getCookie(finalizeUrl);
        navigate(page, finalizeUrl);
        return session.substring(session.indexOf('=') + 1);
    }

    /** The dialog on screen and its message. */
    public static String dialogMessage(android.app.Dialog dialog) {
        return ((android.widget.TextView) dialog.findViewById(com.dorvitro.dialog.R.id.message)).getText().toString();
    }

    public static void confirm(android.app.Dialog dialog) {
        dialog.findViewById(com.dorvitro.dialog.R.id.btnOk).performClick();
    }

    /** The messenger's login screen as the launcher opens it (LauncherIntents.createLoginIntent). */
    public static <T extends FragmentActivity> T openMessengerLogin(Class<T> activityClass, boolean addAccount, boolean showAccountSelect) {
        Intent intent = new Intent("com.dorvitro.messenger.action.LOGIN_NEW");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        intent.putExtra("extraAddAccount", addAccount);
        intent.putExtra("extra_show_account_select_fragment", showAccountSelect);
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** The session of the tenant's page ends at the server, as when it expires. */
    public static void expireSession(String domain, String session) throws IOException {
        Request signOut = new Request.Builder().url("https://" + domain + "/auth/signout")
                .header("Cookie", "SESSION=" + session).build();
        try (Response response = BROWSER.newCall(signOut).execute()) {
            assertEquals(302, response.code());
        }
    }

    public static Account[] tenantAccounts(Context context) {
        return AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
    }
}
