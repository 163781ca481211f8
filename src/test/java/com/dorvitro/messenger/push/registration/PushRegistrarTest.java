package com.dorvitro.messenger.push.registration;

import static com.pridalio.android.testing.OnDevice.heldLog;
import static com.pridalio.android.testing.OnDevice.runUntil;
import static com.pridalio.android.testing.OnDevice.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.dorvitro.entity.LoginType;
import com.dorvitro.login.LoginScreens;
import com.dorvitro.messenger.AppConfig;
import com.dorvitro.messenger.ui.launcher.AppStart;
import com.dorvitro.messenger.ui.login.MessengerLoginActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pridalio.android.push.PushResult;
import com.pridalio.android.push.PushUser;
import com.pridalio.android.push.token.TokenUnregistration;
import com.pridalio.android.testing.OnDevice;
import com.pridalio.android.toastappbase.crypto.BaseCrypto;
import com.pridalio.android.toastappbase.preference.BasePreferences;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import io.reactivex.observers.TestObserver;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/**
 * Push token registration as the app's callers run it (PushRegisterActivity, BaseActivity): the
 * tenant, member and session of a signed-in account, against the stand-in's push API.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrarTest {
    private static final String TENANT_ID = "100";
    private static final String MEMBER_ID = "501";
    private static final String SESSION_KEY = "session-of-501";
    private static final String FCM_TOKEN = "fcm-token-of-this-device";
    /**
     * The cloud API key names the server's token list ("pushTokens:" + key) and the URL path used
     * to delete tokens.
     */
    private static final String API_KEY = AppConfig.getApiKey(LoginType.CLOUD);

    private Application application;

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.ensureStarted();
    }

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        BaseCrypto.init(application);
        // Every registration in these tests sends this token, so held entries are matched against
        // it.
        OnDevice.firebaseHoldingToken(application, FCM_TOKEN);
    }

    private void register() throws InterruptedException {
        TestObserver<Void> done = PushRegistrar
                .registerPush(application, SESSION_KEY, TENANT_ID, LoginType.CLOUD, MEMBER_ID)
                .test();
        // Runs the device's pending work until the Completable ends, then requires success rather
        // than an error.
        runUntil("the registration", done::isTerminated);
        done.assertComplete();
    }

    private static JsonObject heldToken() {
        return heldToken(TENANT_ID);
    }

    private static JsonObject heldToken(String tenantId) {
        for (JsonElement t : StandInServer.held("pushTokens:" + API_KEY)) {
            // The server stores the token as FCM_TOKEN + "#tenant=" + id, so one device token can
            // be held once per tenant.
            if (text(t.getAsJsonObject(), "token").equals(FCM_TOKEN + "#tenant=" + tenantId)) {
                return t.getAsJsonObject();
            }
        }
        return null;
    }

    private PushResult unregister() throws InterruptedException {
        AtomicReference<PushResult> result = new AtomicReference<>();
        // The callback stores its result; runUntil then waits until it is non-null, because the
        // removal completes asynchronously.
        new TokenUnregistration(application, PushUser.get(API_KEY), (r, message) -> result.set(r)).execute();
        runUntil("the removal", () -> result.get() != null);
        return result.get();
    }

    /**
     * With two tenants signed in, the main screen (a PushRegisterActivity) registers this
     * device's token for each.
     */
    @Test
    public void theMainScreenRegistersTheTokenOfEveryStoredTenant() throws Exception {
        AppStart.startProcess();
        // Deletes any token a previous test left for either tenant, so the wait below only passes
        // on fresh registrations.
        forget("100");
        forget("120");
        // A device with the Play Store.
        PackageInfo playStore = new PackageInfo();
        // Installing a package named com.android.vending makes the device look as if it has the
        // Play Store.
        playStore.packageName = "com.android.vending";
        shadowOf(application.getPackageManager()).installPackage(playStore);
        signIn("acme", "alice@acme.example", "alice-pass");
        signIn("initech", "erin@initech.example", "erin-pass");

        // Opening the main screen starts the registration for every stored tenant; the process is
        // stopped in finally, even if an assertion fails.
        AppStart.openMain(AppStart.launchPastOptionalUpdate().get());
        try {
            LoginScreens.waitFor("both tokens", () -> heldToken("100") != null && heldToken("120") != null);
            JsonObject alices = heldToken("100");
            assertEquals("FCM", text(alices, "pushType"));
            assertEquals("501", text(alices, "uid"));
            assertTrue(alices.get("isNotificationAgreement").getAsBoolean());
            assertEquals("en", text(alices, "language"));
            assertFalse(text(alices, "deviceId").isEmpty());
            assertEquals("522", text(heldToken("120"), "uid"));
            // Both tenants' entries must share one deviceId, since they come from one device.
            assertEquals(text(alices, "deviceId"), text(heldToken("120"), "deviceId"));
        } finally {
            AppStart.stop();
        }
    }

    /** Signs in through the login screen. */
    private static void signIn(String tenant, String user, String password) throws Exception {
        // As LoginScreens.openMessengerLogin, but left with the test's other screens at its end.
        Intent intent = new Intent("com.dorvitro.messenger.action.LOGIN_NEW").addCategory(Intent.CATEGORY_DEFAULT)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("extraAddAccount", true);
        // Built with the add-account intent, so the second sign-in adds a tenant rather than
        // replacing the first.
        MessengerLoginActivity login = AppStart.started(Robolectric.buildActivity(MessengerLoginActivity.class, intent)).setup().get();
        LoginScreens.signIn(login, LoginType.CLOUD, tenant, user, password);
        LoginScreens.waitFor("the login to " + tenant, login::isFinishing);
    }

    /** The server drops the device's token of the tenant, if it holds one. */
    private static void forget(String tenantId) throws IOException {
        // %23 is the URL-encoded '#', so the path names the tenant-suffixed token exactly as the
        // server holds it.
        Request delete = new Request.Builder().delete()
                .url("https://api-push.cloud.pridalio.com/push/v2.3/appkeys/" + API_KEY + "/tokens/" + FCM_TOKEN + "%23tenant=" + tenantId + "?pushType=FCM")
                .build();
        new OkHttpClient().newCall(delete).execute().close();
        // Whether or not a token existed, the tenant must hold none after the delete.
        assertNull(heldToken(tenantId));
    }

    @Test
    public void theFcmClientReportsItsUseToTheLogHost() throws InterruptedException {
        register();

        // Once per process, by whichever test first made the FCM client.
        runUntil("the usage log", () -> heldLog(log -> "sdk-audit".equals(text(log, "logType"))
                && "push-fcm".equals(text(log, "sdkFunction"))) != null);
        JsonObject log = heldLog(l -> "push-fcm".equals(text(l, "sdkFunction")));
        assertEquals("INFO", text(log, "logLevel"));
        assertEquals(application.getPackageName(), text(log, "appID"));
        // The version the log reports is asserted as a fixed string.
        assertEquals("1.8.38", text(log, "appVersion"));
    }

    @Test
    public void aRemovedTokenIsGoneFromTheServerAndASecondRemovalFails() throws InterruptedException {
        register();

        // The first removal must succeed and leave no entry for tenant 100.
        assertTrue(unregister().isSuccess());
        assertNull(heldToken());

        // The token stays stored on the device, so the next removal asks the server again.
        PushResult again = unregister();
        // The repeated removal must fail with code 104, because the server no longer holds the
        // token.
        assertEquals(104, again.getCode());
    }
}
