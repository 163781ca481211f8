/*
 * Robolectric tests of MessengerWebPreviewActivity while alice is signed in. The first test checks
 * two things: the preview page loads with a SESSION header, and the download button queues a
 * DownloadManager request that carries the session cookie. The other tests start the preview
 * straight from intent extras. One sends completion broadcasts by hand to show that a failed
 * download produces an error toast and a retry opens the file. Others show that an exe extension
 * or a denied download ACL brings up the download-unavailable dialog and queues nothing. Server
 * data edited for a test is restored in finally.
 */
package com.dorvitro.common.webpreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.dorvitro.common.domain.entities.DorvitroService;
import com.dorvitro.common.webpreview.main.ui.MessengerWebPreviewActivity;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.testing.StandInMember;
import com.dorvitro.login.LoginScreens;
import com.dorvitro.messenger.ui.channel.ChannelActivity;
import com.dorvitro.messenger.ui.channel.ChannelScreens;
import com.dorvitro.messenger.ui.launcher.AppStart;
import com.dorvitro.messenger.ui.main.MainActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * The web preview of a file sent to a channel, and its download with the blocks (forbidden
 * extension, the tenant's download ACL) in force.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPreviewTest {
    /**
     * Main screen of the signed-in user; the channel test opens its channel from here.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = ChannelScreens.mainScreen("alice@acme.example", "alice-pass");
        // Storage permissions are granted before each test so the download button is not stopped
        // by a missing permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // Runs after every test, whether it passed or failed.
        AppStart.stop();
    }

    /**
     * The shadow of this service records each enqueued request, which the tests count and inspect.
     */
    private static DownloadManager downloads(Context context) {
        return (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Test
    public void aFileOfTheChannelOpensItsPreviewPageAndDownloadsWithTheSession() throws Exception {
        // The nanoTime suffix gives each run a file name never posted before, so waitForText
        // matches this message and not an older one.
        String name = "report-" + System.nanoTime() + ".pdf";
        StandInMember bob = StandInMember.signIn("acme.service.example", "bob@acme.example", "bob-pass");
        // bob posts into channel 601; the expected URLs below combine that id with the returned
        // file id.
        String fileId = bob.postFile("601", name, "application/pdf", "%PDF-1.4 report".getBytes(StandardCharsets.US_ASCII));

        ChannelActivity channel = ChannelScreens.openFromList(main, "General");
        ChannelScreens.waitForText(channel, name);
        // Finds the preview action of the file message by its visible label and taps it.
        ChannelScreens.tap(channel, channel.getString(R.string.message_file_preview));

        MessengerWebPreviewActivity preview = ChannelScreens.startNext(channel, MessengerWebPreviewActivity.class);
        ChannelScreens.waitForText(preview, name);
        WebView page = preview.findViewById(R.id.preview);
        // The preview URL is channel id, dash, file id, then isMobile=true; for example, file 7 in
        // channel 601 gives .../messenger/601-7?isMobile=true.
        assertEquals("https://acme.service.example/preview-pages/messenger/601-" + fileId + "?isMobile=true",
                shadowOf(page).getLastLoadedUrl());
        String session = LoginScreens.accountManager().getSession().getValue();
        // The page load must carry, as its SESSION header, the same session value the login
        // repository holds.
        assertEquals(session, shadowOf(page).getLastAdditionalHttpHeaders().get("SESSION"));

        preview.findViewById(R.id.btn_download).performClick();
        // Gives the click's asynchronous work time to reach DownloadManager before requests are
        // counted.
        AppStart.idle(500);
        ShadowDownloadManager shadowDownloads = shadowOf(downloads(preview));
        assertEquals(1, shadowDownloads.getRequestCount());
        DownloadManager.Request request = shadowDownloads.getRequest(0);
        assertEquals("https://acme.service.example/messenger/v1/api/channel/601/file/" + fileId,
                shadowOf(request).getUri().toString());
        // Every header is scanned and the last Cookie header found wins.
        String cookie = null;
        for (android.util.Pair<String, String> header : shadowOf(request).getRequestHeaders()) {
            cookie = "Cookie".equals(header.first) ? header.second : cookie;
        }
        // The trailing semicolon is part of the match, so a longer cookie value with the same
        // prefix would not pass.
        assertTrue(cookie, cookie.contains("SESSION=" + session + ";"));
    }

    @Test
    public void afterAFailedDownloadTheNextDownloadOpensTheFile() {
        // The preview is built from fixed extras, so nothing has to be posted to the channel
        // first.
        MessengerWebPreviewActivity preview = openPreview("plan.pdf", "application/pdf", "pdf");
        ShadowDownloadManager shadowDownloads = shadowOf(downloads(preview));

        // The first download fails, and the system reports it done.
        preview.findViewById(R.id.btn_download).performClick();
        AppStart.idle(500);
        DownloadManager.Request failed = shadowDownloads.getRequest(0);
        // Robolectric never completes downloads, so the test sets the status and sends the
        // completion broadcast itself.
        reportDone(preview, failed, DownloadManager.STATUS_FAILED);
        // The failure must show the temporary-error toast before the retry is tapped.
        LoginScreens.waitFor("the error", () -> preview.getString(R.string.alert_temporary_error).equals(ShadowToast.getTextOfLatestToast()));

        // The user taps download again; this time it succeeds, and the file opens.
        preview.findViewById(R.id.btn_download).performClick();
        AppStart.idle(500);
        // A second request shows the failed download did not block further downloads.
        assertEquals(2, shadowDownloads.getRequestCount());
        DownloadManager.Request succeeded = shadowDownloads.getRequest(1);
        reportDone(preview, succeeded, DownloadManager.STATUS_SUCCESSFUL);
        // On success the activity starts a viewer whose type matches the MIME type extra given to
        // the preview.
        Intent opened = AppStart.awaitStarted(preview);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("application/pdf", opened.getType());
    }

    @Test
    public void aForbiddenExtensionIsNotDownloaded() {
        // Only the extension and type differ from the pdf cases, so the refusal is tied to the exe
        // file.
        MessengerWebPreviewActivity preview = openPreview("setup.exe", "application/octet-stream", "exe");

        preview.findViewById(R.id.btn_download).performClick();
        waitForDownloadUnavailable(preview);
        // No request at all is queued: the refusal happens before anything is enqueued.
        assertEquals(0, shadowOf(downloads(preview)).getRequestCount());
    }

    @Test
    public void whereTheDownloadAclDeniesItTheFileIsNotDownloaded() {
        // Turns off memberAcl for messenger-mobile-file-download on the server before the preview
        // opens.
        StandInServer.editData(data -> downloadAcl(data, false));
        try {
            MessengerWebPreviewActivity preview = openPreview("plan.pdf", "application/pdf", "pdf");

            preview.findViewById(R.id.btn_download).performClick();
            waitForDownloadUnavailable(preview);
            assertEquals(0, shadowOf(downloads(preview)).getRequestCount());
        } finally {
            // Restored even when an assertion fails, because the server's data outlives this test.
            StandInServer.editData(data -> downloadAcl(data, true));
        }
    }

    /** Opens the preview of file 1 of General under the given name, type and extension. */
    private static MessengerWebPreviewActivity openPreview(String name, String mimeType, String extension) {
        // The URLs are fixed for file 1 of channel 601; only the name, MIME type and extension
        // vary between callers.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessengerWebPreviewActivity.class)
                .putExtra("EXTRA_PREVIEW_NAME", name)
                .putExtra("EXTRA_PREVIEW_MIME_TYPE", mimeType)
                .putExtra("EXTRA_PREVIEW_URL", "https://acme.service.example/preview-pages/messenger/601-1?isMobile=true")
                .putExtra("EXTRA_DOWNLOAD_URL", "https://acme.service.example/messenger/v1/api/channel/601/file/1")
                .putExtra("EXTRA_WORK_TYPE", DorvitroService.MESSENGER)
                .putExtra("EXTRA_EXTENSION", extension);
        MessengerWebPreviewActivity preview = ChannelScreens.start(MessengerWebPreviewActivity.class, intent);
        // Waiting for the name makes sure the preview shows its content before a test taps
        // download.
        ChannelScreens.waitForText(preview, name);
        return preview;
    }

    /** The system reports the download of request done with the given status. */
    private static void reportDone(MessengerWebPreviewActivity preview, DownloadManager.Request request, int status) {
        // The status is set before the broadcast so the activity reads the new status when it
        // queries this download id.
        shadowOf(request).setStatus(status);
        preview.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, shadowOf(request).getId()));
    }

    private static void downloadAcl(JsonObject data, boolean allowed) {
        // Only the first tenant's services are scanned; each entry named
        // messenger-mobile-file-download gets memberAcl, and nothing changes if none matches.
        for (JsonElement service : data.getAsJsonArray("tenants").get(0).getAsJsonObject().getAsJsonArray("services")) {
            if (service.getAsJsonObject().get("name").getAsString().equals("messenger-mobile-file-download")) {
                service.getAsJsonObject().addProperty("memberAcl", allowed);
            }
        }
    }

    private static void waitForDownloadUnavailable(MessengerWebPreviewActivity preview) {
        // Holds only while the latest dialog is still showing and its view tree shows the
        // download-unavailable text.
        LoginScreens.waitFor("the download-unavailable dialog", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing()
                    && AppStart.visibleTexts(dialog.getWindow().getDecorView()).contains(preview.getString(R.string.download_unavailable));
        });
    }
}
