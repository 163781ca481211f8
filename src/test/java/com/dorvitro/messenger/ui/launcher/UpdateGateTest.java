/*
 * Edits the androidClient block of the server's launching data so the installed version needs an
 * update, refetches the remote config, and checks that the launcher stops at the forced-update
 * dialog. setUp saves the three fields the tests change; tearDown puts them back and fetches
 * again, because the remote config keeps its last answer for the process. Each test launches,
 * idles the main looper so the launch flow runs, and reads the newest dialog through
 * forcedUpdateDialog. The last test presses update, checks the DownloadManager request, downloads
 * the file itself with OkHttp, reports the download as complete by broadcast and checks the
 * install intent that follows.
 */
package com.dorvitro.messenger.ui.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dorvitro.login.LoginScreens;
import com.dorvitro.messenger.R;
import com.google.gson.JsonObject;
import com.pridalio.android.toastappbase.launching.BaseLaunching;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import standin.server.StandInServer;

/**
 * Update gate and self-update: the launching server answers that this version (the
 * manifest's 1.8.38) must be updated; the launcher stops at the forced-update dialog instead of
 * going on to the login, and without the Play Store its update button downloads the APK from the
 * answer's China URL and hands it to the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateGateTest {

    /**
     * Written into updateUrlForChina; the download request must point at this URL, and the test
     * itself fetches it and expects status 200.
     */
    private static final String APK_URL = "https://messenger.example/htmls/rules/use_policy.html";

    /**
     * Original values read in setUp so that tearDown can restore them; forcedVersions is changed
     * only by aVersionListedAsForcedIsARequiredUpdate.
     */
    private String minimumVersion;
    private String chinaUrl;
    private String forcedVersions;

    @Before
    public void setUp() throws Exception {
        AppStart.startProcess();
        // The old values are saved before being overwritten; a minimum of 1.8.39 is one patch
        // above the manifest's 1.8.38, so the installed version falls below it.
        StandInServer.editData(data -> {
            JsonObject client = androidClient(data);
            minimumVersion = client.get("minimumVersion").getAsString();
            chinaUrl = client.get("updateUrlForChina").getAsString();
            forcedVersions = client.get("forcedUpdateVersions").getAsString();
            client.addProperty("minimumVersion", "1.8.39");
            client.addProperty("updateUrlForChina", APK_URL);
        });
        // The answer reaches the app as its periodic remote-config fetch brings it.
        BaseLaunching.getRemoteConfig().fetch().blockingAwait();
    }

    @After
    public void tearDown() {
        // The process is stopped first, then the data is restored and fetched again for the next
        // test.
        AppStart.stop();
        StandInServer.editData(data -> {
            androidClient(data).addProperty("minimumVersion", minimumVersion);
            androidClient(data).addProperty("updateUrlForChina", chinaUrl);
            androidClient(data).addProperty("forcedUpdateVersions", forcedVersions);
        });
        // The remote config keeps its last answer for the process: fetch the usual one again.
        BaseLaunching.getRemoteConfig().fetch().blockingAwait();
    }

    /**
     * The launching object, then the app key, then androidClient: the block every edit in this
     * class reads or writes.
     */
    private static JsonObject androidClient(JsonObject data) {
        return data.getAsJsonObject("launching").getAsJsonObject("YOUR_LAUNCHING_APP_KEY").getAsJsonObject("androidClient");
    }

    /**
     * Takes the newest dialog Robolectric recorded and checks its title against the force-update
     * title, so a different dialog fails here rather than in a later check.
     */
    private static AlertDialog forcedUpdateDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("an update dialog", dialog);
        assertTrue(dialog.isShowing());
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_update_dialog_force_update_title), title.getText().toString());
        return dialog;
    }

    @Test
    public void aForcedUpdateStopsTheLauncherAtItsDialog() {
        // The launcher is not taken past the update, so the dialog stays for the checks; idling
        // runs the work the launch posted to the main looper.
        ActivityController<LauncherActivity> launcher = AppStart.launch();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = forcedUpdateDialog();
        // No "later": updating is the only way past it.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // Back does not close it.
        dialog.onBackPressed();
        // After onBackPressed the dialog still shows, so Back gives no way past it.
        assertTrue(dialog.isShowing());
        // The launcher went nowhere: no login was asked for, nothing else started.
        assertNull(shadowOf(launcher.get()).getNextStartedActivityForResult());
        assertNull(shadowOf(launcher.get()).getNextStartedActivity());
        assertFalse(launcher.get().isFinishing());
    }

    @Test
    public void aVersionListedAsForcedIsARequiredUpdate() {
        // Above the minimum again, but named in the stand-in's forced list in place of 1.6.1.
        StandInServer.editData(data -> {
            // Restoring the minimum leaves the version listing as the only reason for the update;
            // tearDown restores the list afterwards.
            androidClient(data).addProperty("minimumVersion", minimumVersion);
            androidClient(data).addProperty("forcedUpdateVersions", forcedVersions.replace("1.6.1", "1.8.38"));
        });
        // The edit reaches the app only through a new fetch, so the fetch has to finish before the
        // launch.
        BaseLaunching.getRemoteConfig().fetch().blockingAwait();
        AppStart.launch();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, forcedUpdateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void aNoticeWithoutTheMaintenanceFlagStillStopsAtTheUpdateDialog() {
        // The launching answer's notice leaves out isMaintaining: no maintenance.
        StandInServer.editData(data -> androidClient(data).getAsJsonObject("notice").remove("isMaintaining"));
        // The finally block restores isMaintaining as false even when an assertion fails, because
        // tearDown restores only the three saved fields and not the notice.
        try {
            BaseLaunching.getRemoteConfig().fetch().blockingAwait();
            AppStart.launch();
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(View.GONE, forcedUpdateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        } finally {
            StandInServer.editData(data -> androidClient(data).getAsJsonObject("notice").addProperty("isMaintaining", false));
        }
    }

    @Test
    public void withoutThePlayStoreTheUpdateIsDownloadedAndInstalled() throws IOException {
        // The launcher writes the APK to the public Downloads folder, so the test grants the
        // storage permissions and points external storage at that folder's parent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // As on a device, the public folders (Downloads) lie in the external storage.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        // Launched without getting past the update, so the dialog that opens is the forced one.
        ActivityController<LauncherActivity> launcher = AppStart.launch();
        shadowOf(Looper.getMainLooper()).idle();

        // The positive button starts the update; with no Play Store, the launcher hands the
        // download to DownloadManager.
        forcedUpdateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The download the launcher asked the system for: the answer's URL, the app's headers.
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowDownloads = shadowOf(downloads);
        // Exactly one request is expected; its id comes from the first row of an unfiltered query
        // and is used to look the request up.
        assertEquals(1, shadowDownloads.getRequestCount());
        long id;
        try (android.database.Cursor cursor = downloads.query(new DownloadManager.Query())) {
            assertTrue(cursor.moveToFirst());
            id = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
        }
        DownloadManager.Request request = shadowDownloads.getRequest(id);
        ShadowDownloadManager.ShadowRequest shadowRequest = shadowOf(request);
        assertEquals(APK_URL, shadowRequest.getUri().toString());
        // The destination file name carries a version, 1.8.40, and lies in the public Download
        // folder.
        assertTrue(shadowRequest.getDestination().toString(), shadowRequest.getDestination().getPath().endsWith("/Download/messenger.1.8.40.apk"));
        assertEquals("YOUR_PROJECT_ID", header(shadowRequest.getRequestHeaders(), "App-key"));
        assertTrue(header(shadowRequest.getRequestHeaders(), "User-Agent").startsWith("Messenger/1.8.38/Android."));

        // The system's download provider fetches it and reports it done.
        File apk = new File(shadowRequest.getDestination().getPath());
        // The test plays the download provider, so it creates the folder and writes the file
        // itself.
        apk.getParentFile().mkdirs();
        Request.Builder fetch = new Request.Builder().url(APK_URL);
        // The request's headers, App-key and User-Agent among them, are copied onto the fetch,
        // skipping any header with an empty value.
        for (Pair<String, String> h : shadowRequest.getRequestHeaders()) {
            if (!h.second.isEmpty()) {
                fetch.header(h.first, h.second);
            }
        }
        // The response body is written whole into the destination file; any status other than 200
        // fails the test before that.
        try (Response response = new OkHttpClient().newCall(fetch.build()).execute();
             OutputStream out = new FileOutputStream(apk)) {
            assertEquals(200, response.code());
            out.write(response.body().bytes());
        }
        // Marks the request successful, then broadcasts completion with the same id, as the system
        // would once the file is in place.
        shadowRequest.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // The launcher finishing marks its hand-over to the installer, so the wait ends there.
        LoginScreens.waitFor("the install", () -> launcher.get().isFinishing());

        // The installer gets the file through the app's FileProvider, allowed to read it.
        Intent install = shadowOf(launcher.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.dorvitro.messenger.fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The content URI names the file by its place under external storage,
        // Download/messenger.1.8.40.apk, prefixed with "external".
        assertEquals("/external/Download/messenger.1.8.40.apk", install.getData().getPath());
    }

    /**
     * Returns the value of the first header whose name matches exactly, or null when none does.
     */
    private static String header(List<Pair<String, String>> headers, String name) {
        for (Pair<String, String> h : headers) {
            if (h.first.equals(name)) {
                return h.second;
            }
        }
        return null;
    }
}
