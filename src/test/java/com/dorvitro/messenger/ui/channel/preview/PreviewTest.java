/*
 * Decodes a PNG from Base64 and posts it as a file from the signed-in member's own session, then
 * walks the app from the main screen through the channel's gathered files into the image preview
 * and taps download. The first test checks that the DownloadManager request targets the file's
 * address and that deleting from the preview sets a flag on the file's log on the server. The
 * second test completes the download while the preview is in the background and expects the
 * success dialog after returning. The shared helper leaves the preview open with the download
 * already requested.
 */
package com.dorvitro.messenger.ui.channel.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.testing.StandInMember;
import com.dorvitro.login.LoginScreens;
import com.dorvitro.messenger.ui.channel.ChannelActivity;
import com.dorvitro.messenger.ui.channel.ChannelScreens;
import com.dorvitro.messenger.ui.launcher.AppStart;
import com.dorvitro.messenger.ui.main.MainActivity;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * An image of the channel's gathered files opened in the preview, downloaded and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    /** A 1x1 PNG. */
    private static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", Base64.DEFAULT);

    /**
     * A second session for the same account, used for server calls outside the app.
     */
    private StandInMember alice;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = ChannelScreens.mainScreen("alice@acme.example", "alice-pass");
        alice = StandInMember.signIn("acme.service.example", "alice@acme.example", "alice-pass");
        // Storage permissions are granted up front, so the app's permission checks pass without a
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        AppStart.stop();
    }

    @Test
    public void anImageFromTheGatheredFilesIsShownDownloadedAndDeleted() throws Exception {
        String name = "photo-" + System.nanoTime() + ".png";
        // postFile returns the file id, which both the download address and the deletion check
        // match against.
        String fileId = alice.postFile("602", name, "image/png", PNG);

        PreviewActivity preview = downloadTheFirstGatheredImage();
        DownloadManager downloads = (DownloadManager) preview.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowDownloads = shadowOf(downloads);
        // The helper taps download once, so exactly one request is expected.
        assertEquals(1, shadowDownloads.getRequestCount());
        DownloadManager.Request request = shadowDownloads.getRequest(shadowDownloads.getRequestCount() - 1);
        assertTrue(shadowOf(request).getUri().toString(), shadowOf(request).getUri().toString()
                .endsWith("/messenger/v1/api/channel/602/file/" + fileId));

        LoginScreens.waitFor("the delete button", () -> preview.findViewById(R.id.btn_delete).getVisibility() == View.VISIBLE);
        preview.findViewById(R.id.btn_delete).performClick();
        // Scans the channel's logs for the entry holding this file and passes once the lowest bit
        // of its flags is set. If no entry holds the file, the check fails at once instead of
        // waiting on.
        LoginScreens.waitFor("the deletion on the server", () -> {
            try {
                for (JsonElement log : alice.logs("602")) {
                    if (log.getAsJsonObject().has("file")
                            && fileId.equals(log.getAsJsonObject().getAsJsonObject("file").get("id").getAsString())) {
                        return (log.getAsJsonObject().get("flags").getAsInt() & 1) != 0;
                    }
                }
                throw new AssertionError("the file message is gone from the channel's logs");
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void aDownloadThatFinishesWhileTheUserIsAwayShowsItsResultOnReturn() throws Exception {
        String name = "away-" + System.nanoTime() + ".png";
        alice.postFile("602", name, "image/png", PNG);

        PreviewActivity preview = downloadTheFirstGatheredImage();
        ShadowDownloadManager shadowDownloads = shadowOf((DownloadManager) preview.getSystemService(Context.DOWNLOAD_SERVICE));
        // The newest request is the one made by the helper's download tap.
        DownloadManager.Request request = shadowDownloads.getRequest(shadowDownloads.getRequestCount() - 1);

        // The user switches to another app; the download finishes meanwhile.
        AppStart.leave(preview);
        // The status is set before the broadcast, so the receiver sees a successful download when
        // it looks the request up.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        preview.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, shadowOf(request).getId()));
        // The broadcast is handled while the preview is away; its result is only expected to
        // appear after returning.
        AppStart.idle(500);

        AppStart.comeBack(preview);
        // Passes when the latest dialog is showing and one of its visible texts is the
        // download-succeeded string.
        LoginScreens.waitFor("the download result", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing()
                    && AppStart.visibleTexts(dialog.getWindow().getDecorView()).contains(preview.getString(R.string.download_succeed));
        });
    }

    /** Opens Bob's channel's gathered files, then the first image in the preview, and taps download. */
    private PreviewActivity downloadTheFirstGatheredImage() throws Exception {
        ChannelActivity channel = ChannelScreens.openFromList(main, "Bob Lee [bob]");
        channel.findViewById(R.id.more_menu_file).performClick();
        // The grid loads asynchronously; waiting for an image cell before clicking keeps
        // getChildAt(0) from being null.
        LoginScreens.waitFor("the gathered images", () -> {
            RecyclerView grid = channel.findViewById(R.id.gathering_recycler_view);
            return grid != null && grid.findViewById(R.id.image_gather_view) != null;
        });
        RecyclerView grid = channel.findViewById(R.id.gathering_recycler_view);
        grid.getChildAt(0).performClick();
        AppStart.idle(500);

        PreviewActivity preview = ChannelScreens.startNext(channel, PreviewActivity.class);
        // Waits for the position counter text, so the preview has loaded before download is
        // tapped.
        ChannelScreens.waitForText(preview, "1/");

        preview.findViewById(R.id.btn_download).performClick();
        AppStart.idle(500);
        return preview;
    }
}
