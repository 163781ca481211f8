package com.pridalio.android.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import standin.server.StandInServer;

/**
 * What the tests of the SDK's jobs share: waiting for work that ends on the main looper, what a
 * device gives Firebase (its merged-manifest component list, the google-services options and an
 * FCM token it already holds), one BaseLog per process as the app makes it, and reading what the
 * stand-in server holds.
 */
public final class OnDevice {
    private static final String SENDER_ID = "123456789012";
    private static boolean logInitialized;

    private OnDevice() {
    }

    /** Runs the main looper until the condition holds (at most about 15 s). */
    public static void runUntil(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 750 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out waiting for " + what, done.getAsBoolean());
    }

    /** BaseLog.init adds a logger per call, and the app calls it once per process. */
    public static synchronized void initBaseLogOnce(Application application) {
        if (!logInitialized) {
            BaseLog.instance.init(application, "YOUR_LOG_APP_KEY", false);
            logInitialized = true;
        }
    }

    /**
     * Firebase as a device with Google Play services has it: the component registrars of the
     * merged manifest (AAR manifests are not merged in this build), the default app's options, and
     * an FCM token already issued to this installation (in Firebase's own token store, valid for
     * the installed version).
     */
    public static void firebaseHoldingToken(Application application, String fcmToken) throws PackageManager.NameNotFoundException {
        if (FirebaseApp.getApps(application).isEmpty()) {
            ServiceInfo discovery = new ServiceInfo();
            discovery.packageName = application.getPackageName();
            discovery.name = "com.google.firebase.components.ComponentDiscoveryService";
            discovery.metaData = new Bundle();
            for (String registrar : new String[]{"com.google.firebase.iid.Registrar",
                    "com.google.firebase.messaging.FirebaseMessagingRegistrar",
                    "com.google.firebase.installations.FirebaseInstallationsRegistrar"}) {
                discovery.metaData.putString("com.google.firebase.components:" + registrar,
                        "com.google.firebase.components.ComponentRegistrar");
            }
            shadowOf(application.getPackageManager()).addOrUpdateService(discovery);
            FirebaseApp.initializeApp(application, new FirebaseOptions.Builder()
                    .setApplicationId("1:" + SENDER_ID + ":android:0123456789abcdef")
                    .setApiKey("AIzaSyStandIn0123456789abcdefghijklmnop")
                    .setProjectId("messenger-standin")
                    .setGcmSenderId(SENDER_ID)
                    .build());
        }
        Application firebaseContext = (Application) FirebaseApp.getInstance().getApplicationContext();
        long versionCode = firebaseContext.getPackageManager()
                .getPackageInfo(firebaseContext.getPackageName(), 0).getLongVersionCode();
        JsonObject token = new JsonObject();
        token.addProperty("token", fcmToken);
        token.addProperty("appVersion", String.valueOf(versionCode));
        token.addProperty("timestamp", System.currentTimeMillis());
        firebaseContext.getSharedPreferences("com.google.android.gms.appid", 0).edit()
                .putString("|T|" + SENDER_ID + "|*", token.toString())
                .commit();
    }

    /** The first log the log host holds that matches, or null. */
    public static JsonObject heldLog(Predicate<JsonObject> matches) {
        for (JsonElement log : StandInServer.held("logs")) {
            if (matches.test(log.getAsJsonObject())) {
                return log.getAsJsonObject();
            }
        }
        return null;
    }

    public static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
