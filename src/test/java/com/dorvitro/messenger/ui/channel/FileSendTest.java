package com.dorvitro.messenger.ui.channel;

import static com.dorvitro.messenger.ui.channel.ChannelScreens.waitForText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.data.view.AttachItem;
import com.dorvitro.login.LoginScreens;
import com.dorvitro.messenger.entity.message.Message;
import com.dorvitro.messenger.entity.message.MessageSendingStatus;
import com.dorvitro.messenger.testing.StandInMember;
import com.dorvitro.messenger.ui.channel.preview.PreviewActivity;
import com.dorvitro.messenger.ui.common.imageGallery.ImageGalleryActivity;
import com.dorvitro.messenger.ui.launcher.AppStart;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * A file picked with the file picker is uploaded into the channel and shows there (an image
 * as its picture, which opens the preview); the server's upload checks (forbidden extensions)
 * reach the member.
 */
@RunWith(RobolectricTestRunner.class)
public class FileSendTest {
    /**
     * The channel under test, opened in setUp and shared by every test.
     */
    private ChannelActivity channel;
    /**
     * Reads the server's logs for channel "601" as a second member, independent of the app's own
     * list.
     */
    private StandInMember bob;

    @Before
    public void setUp() throws Exception {
        ChannelScreens.mainScreen("alice@acme.example", "alice-pass");
        // Granted before the channel opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        bob = StandInMember.signIn("acme.service.example", "bob@acme.example", "bob-pass");
        // Each test starts from a freshly opened channel; tearDown stops the app after it.
        channel = ChannelScreens.openByAction("601");
    }

    @After
    public void tearDown() {
        AppStart.stop();
    }

    @Test
    public void aFilePickedWithTheFilePickerIsUploadedAndShown() throws Exception {
        // The nanoTime suffix gives each run a name no earlier log has, so matching on the name
        // finds only this upload.
        String name = "plan-" + System.nanoTime() + ".txt";
        pick(name, "the plan");

        waitForText(channel, name);
        JsonObject log = lastLog();
        assertEquals(4, log.get("type").getAsInt());
        assertEquals("501", log.get("senderId").getAsString());
        assertEquals(name, log.getAsJsonObject("file").get("fileName").getAsString());
        // "the plan" is 8 characters, all ASCII, so its UTF-8 file is 8 bytes.
        assertEquals(8, log.getAsJsonObject("file").get("fileSize").getAsInt());
    }

    @Test
    public void anImagePickedShowsAsAPictureAndOpensThePreview() throws Exception {
        // A 1x1 PNG.
        pick("photo-" + System.nanoTime() + ".png", Base64.decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", Base64.DEFAULT));
        // Polls until the newest message in the app's list has the SENT status.
        LoginScreens.waitFor("the server's copy", () -> {
            List<Message> shown = ChannelScreens.messages(channel);
            return shown.get(shown.size() - 1).getSendStatus() == MessageSendingStatus.SENT;
        });
        // Its row shows the picture instead of the file row.
        RecyclerView list = channel.findViewById(R.id.channellog_list);
        // Polled rather than checked once: each poll first moves the main looper 200 ms ahead,
        // then scans the laid-out rows for an image view that is shown and already holds a
        // drawable.
        ImageView picture = ChannelScreens.waitForValue("the picture", () -> {
            // The image loader hands its results over in batches, 200 ms apart.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            for (int i = 0; i < list.getChildCount(); i++) {
                ImageView image = list.getChildAt(i).findViewById(R.id.image);
                if (image != null && image.isShown() && image.getDrawable() != null) {
                    return image;
                }
            }
            return null;
        });
        // Called just before the click that should start the preview, which awaitStarted then
        // reads back.
        ChannelScreens.drainStarted();
        picture.performClick();
        assertEquals(PreviewActivity.class.getName(), AppStart.awaitStarted(channel).getComponent().getClassName());
    }

    @Test
    public void aFileOfAForbiddenExtensionIsRefused() throws Exception {
        // The id of the last stored log before the pick; the same id afterwards means the server
        // stored nothing new.
        String before = lastLog().get("id").getAsString();
        pick("setup-" + System.nanoTime() + ".exe", "MZ");

        // Waits for any toast, then checks that its text is the forbidden-extension message.
        LoginScreens.waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(channel.getString(R.string.alert_acl_forbidden_extension_upload_error), ShadowToast.getTextOfLatestToast());
        assertEquals(before, lastLog().get("id").getAsString());
    }

    @Test
    public void whereTheServiceAclDeniesUploadsTheFileIsRefused() throws Exception {
        String before = lastLog().get("id").getAsString();
        // Sets memberAcl to false on the upload service entry; the finally block sets it back to
        // true so later tests can upload.
        StandInServer.editData(data -> uploadAcl(data, false));
        try {
            String name = "minutes-" + System.nanoTime() + ".txt";
            pick(name, "minutes");
            // The upload the server refuses stays in the list as a failed message to retry.
            waitForText(channel, name);
            // The refused upload stays in the app's list flagged as failed, matched by the file
            // name at the end of its text.
            LoginScreens.waitFor("the failed upload", () -> ChannelScreens.messages(channel).stream()
                    .anyMatch(m -> m.isSendFailed() && m.getText().endsWith(name)));
            assertEquals(before, lastLog().get("id").getAsString());
        } finally {
            StandInServer.editData(data -> uploadAcl(data, true));
        }
    }

    @Test
    public void whereTheFirstOfTwoPicturesSentFromTheAlbumIsRefusedTheSecondIsStillUploaded() throws Exception {
        long used = StandInMember.signIn("acme.service.example", "alice@acme.example", "alice-pass")
                .call("GET", "/v2/mapi/metering/members/me/usage", null).getAsJsonObject().get("usageBytes").getAsLong();
        // Room left for the small picture only.
        StandInServer.editData(data -> memberLimit(data, used + 100));
        try {
            byte[] png = Base64.decode(
                    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", Base64.DEFAULT);
            // Arrays.copyOf to 200 bytes keeps the PNG's bytes and fills the rest with zeros,
            // giving a larger file with the same start.
            File big = new File(channel.getExternalFilesDir(null), "big-" + System.nanoTime() + ".png");
            Files.write(big.toPath(), Arrays.copyOf(png, 200));
            File small = new File(channel.getExternalFilesDir(null), "small-" + System.nanoTime() + ".png");
            Files.write(small.toPath(), png);
            ArrayList<AttachItem> picked = new ArrayList<>();
            // Big is listed first, so the refused upload comes before the one expected to succeed.
            picked.add(AttachItem.builder().filePath(big.getPath()).mimeType("image/png").build());
            picked.add(AttachItem.builder().filePath(small.getPath()).mimeType("image/png").build());

            channel.findViewById(R.id.album_layout).performClick();
            // A one-slot array lets the polling lambda hand the found intent out, since a lambda
            // cannot assign a local variable.
            ShadowActivity.IntentForResult[] album = new ShadowActivity.IntentForResult[1];
            LoginScreens.waitFor("the album", () -> {
                album[0] = shadowOf(channel).getNextStartedActivityForResult();
                return album[0] != null && ImageGalleryActivity.class.getName().equals(album[0].intent.getComponent().getClassName());
            });
            // The gallery's answer carries the picked AttachItem list under the ACTION_ATTACH_DATA
            // key.
            shadowOf(channel).receiveResult(album[0].intent, Activity.RESULT_OK,
                    new Intent().putParcelableArrayListExtra(Intent.ACTION_ATTACH_DATA, picked));

            LoginScreens.waitFor("the second picture sent", () -> ChannelScreens.messages(channel).stream()
                    .anyMatch(m -> m.getSendStatus() == MessageSendingStatus.SENT && m.getText().endsWith(small.getName())));
            // The newest stored log is the small picture, so the big one was not stored after it.
            assertEquals(small.getName(), lastLog().getAsJsonObject("file").get("fileName").getAsString());
        } finally {
            // Lifts the member limit to 1073741824 bytes (1024 to the third power), out of the way
            // of other tests.
            StandInServer.editData(data -> memberLimit(data, 1073741824L));
        }
    }

    @Test
    public void twoFilesOfTheSameNamePickedAtOnceAreBothUploaded() throws Exception {
        // Registers Documents under the authority the Uris below use, so the app can query each
        // file's display name.
        Robolectric.setupContentProvider(Documents.class, "com.example.documents");
        String name = "report-" + System.nanoTime() + ".txt";
        ClipData picked = null;
        for (String text : new String[] {"the first report", "the second, longer report"}) {
            // Each file of that name lies in a folder of its own.
            Uri uri = Uri.parse("content://com.example.documents/folder-" + System.nanoTime() + "/" + name);
            // The resolver serves each Uri's text as the file's contents.
            shadowOf(channel.getContentResolver()).registerInputStreamSupplier(uri,
                    () -> new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
            if (picked == null) {
                // The first item creates the ClipData with its text/plain type; each later one is
                // added to it.
                picked = new ClipData("files", new String[] {"text/plain"}, new ClipData.Item(uri));
            } else {
                picked.addItem(new ClipData.Item(uri));
            }
        }
        Intent result = new Intent();
        result.setClipData(picked);
        pick(result);

        HashSet<Integer> sizes = new HashSet<>();
        LoginScreens.waitFor("both uploads", () -> {
            // Cleared on every poll so only sizes from the latest read remain.
            sizes.clear();
            JsonArray logs;
            try {
                logs = bob.logs("601");
            } catch (Exception e) {
                // Rethrown as an AssertionError, an unchecked error the polling lambda can throw.
                throw new AssertionError(e);
            }
            // Looks at only the last two logs; a missing file or another name means the uploads
            // are not both in yet, so the wait goes on.
            for (int i = logs.size() - 2; i < logs.size(); i++) {
                JsonObject file = logs.get(i).getAsJsonObject().getAsJsonObject("file");
                if (file == null || !file.get("fileName").getAsString().equals(name)) {
                    return false;
                }
                sizes.add(file.get("fileSize").getAsInt());
            }
            return true;
        });
        // The two texts are 16 and 25 bytes long, so both files arrived and neither replaced the
        // other.
        assertEquals(new HashSet<>(Arrays.asList(16, 25)), sizes);
    }

    /** A document provider that names each file by the last segment of its Uri. */
    public static class Documents extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[] {uri.getLastPathSegment()});
            return cursor;
        }

        /**
         * No MIME type is given here; the picked ClipData declares text/plain.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Sets the storage limit on the first tenant only.
     */
    private static void memberLimit(JsonObject data, long bytes) {
        data.getAsJsonArray("tenants").get(0).getAsJsonObject().getAsJsonObject("storage").addProperty("memberLimitBytes", bytes);
    }

    /**
     * Changes memberAcl on every service of the first tenant named "messenger-mobile-file-upload"
     * and leaves the others as they are.
     */
    private static void uploadAcl(JsonObject data, boolean allowed) {
        for (com.google.gson.JsonElement service : data.getAsJsonArray("tenants").get(0).getAsJsonObject().getAsJsonArray("services")) {
            if (service.getAsJsonObject().get("name").getAsString().equals("messenger-mobile-file-upload")) {
                service.getAsJsonObject().addProperty("memberAcl", allowed);
            }
        }
    }

    /** Taps the file button and picks a new file of that name and text in the picker it opens. */
    private void pick(String name, String text) throws Exception {
        pick(name, text.getBytes(StandardCharsets.UTF_8));
    }

    private void pick(String name, byte[] bytes) throws Exception {
        // The file is written where the app can read it, and its file Uri becomes the picker's
        // result.
        File file = new File(channel.getExternalFilesDir(null), name);
        Files.write(file.toPath(), bytes);
        pick(new Intent().setData(Uri.fromFile(file)));
    }

    /** Taps the file button and returns that result from the picker it opens. */
    private void pick(Intent result) throws Exception {
        // Polls the started-for-result intents until the open-document one is found, then replies
        // to that intent with RESULT_OK and the given data.
        channel.findViewById(R.id.btn_file).performClick();
        ShadowActivity.IntentForResult[] picker = new ShadowActivity.IntentForResult[1];
        LoginScreens.waitFor("the file picker", () -> {
            picker[0] = shadowOf(channel).getNextStartedActivityForResult();
            return picker[0] != null && Intent.ACTION_OPEN_DOCUMENT.equals(picker[0].intent.getAction());
        });
        shadowOf(channel).receiveResult(picker[0].intent, Activity.RESULT_OK, result);
    }

    /**
     * Expects channel "601" to hold at least one log.
     */
    private JsonObject lastLog() throws Exception {
        JsonArray logs = bob.logs("601");
        return logs.get(logs.size() - 1).getAsJsonObject();
    }
}
