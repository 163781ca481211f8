/*
 * Robolectric tests that hand ShareActivity a send intent while nobody is signed in, follow it to
 * the launcher and sign in there. They then check that the launcher's next start goes back to
 * ShareActivity. There General is picked and Share pressed, the channel screen that starts is
 * built, and bob polls channel 601's logs on the server until the shared text, file or files
 * arrive. The cases are plain text, a Downloads file without an extension, two vCards read through
 * content URIs, and two files of the same name in different folders. Each test starts the process
 * itself, and tearDown stops the app.
 */
package com.dorvitro.messenger.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.dorvitro.login.LoginScreens;
import com.dorvitro.messenger.testing.StandInMember;
import com.dorvitro.messenger.ui.channel.ChannelActivity;
import com.dorvitro.messenger.ui.channel.ChannelScreens;
import com.dorvitro.messenger.ui.launcher.AppStart;
import com.dorvitro.messenger.ui.launcher.LauncherActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Text shared from another app before signing in goes through the launcher's login to the
 * share screen, where the member picks a channel; the channel sends it to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @After
    public void tearDown() {
        AppStart.stop();
    }

    @Test
    public void textSharedBeforeSigningInIsSentToTheChosenChannel() throws Exception {
        AppStart.startProcess();
        String text = "shared from the browser " + System.nanoTime();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        StandInMember bob = shareToGeneral(shareScreenAfterSigningIn(send));
        // Polls until the newest log entry in channel 601 carries exactly the shared text.
        LoginScreens.waitFor("the shared text on the server", () -> lastText(bob).equals(text));
    }

    @Test
    public void aFileWithoutAnExtensionSharedFromDownloadsIsSentToTheChosenChannel() throws Exception {
        AppStart.startProcess();
        // Storage permission is granted so that the shared Downloads file can be read.
        allowStorage();
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        String name = "report" + System.nanoTime();
        // The name has no extension. The declared type text/plain is what the check below expects
        // to turn it into name + ".txt" on the server.
        File file = new File(downloads, name);
        Files.write(file.toPath(), "the report".getBytes(StandardCharsets.UTF_8));
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

        StandInMember bob = shareToGeneral(shareScreenAfterSigningIn(send));
        LoginScreens.waitFor("the shared file on the server", () -> {
            JsonObject shared = lastLog(bob).getAsJsonObject("file");
            // The null check covers log entries without a file, for example while the upload has
            // not arrived yet. "the report" is 10 bytes, so fileSize must be 10.
            return shared != null && shared.get("fileName").getAsString().equals(name + ".txt")
                    && shared.get("fileSize").getAsInt() == 10;
        });
    }

    @Test
    public void twoContactCardsSharedAtOnceAreBothSent() throws Exception {
        AppStart.startProcess();
        allowStorage();
        // Both cards are ASCII, so length() equals the byte count: 36 for this card and 42 for the
        // next one. The server sizes can then be compared with them directly.
        String carol = "BEGIN:VCARD\nFN:Carol Park\nEND:VCARD\n";
        String dan = "BEGIN:VCARD\nFN:Dan Moore, Sales\nEND:VCARD\n";
        ArrayList<Uri> cards = new ArrayList<>();
        for (String card : new String[] {carol, dan}) {
            // Each card gets its own content URI, made unique by the nanoTime suffix. The shadow
            // content resolver answers that URI with the bytes of that card, which the lambda
            // captures.
            Uri uri = Uri.parse("content://com.android.contacts/contacts/as_vcard/" + System.nanoTime());
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri,
                    () -> new ByteArrayInputStream(card.getBytes(StandardCharsets.UTF_8)));
            cards.add(uri);
        }
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/x-vcard").putParcelableArrayListExtra(Intent.EXTRA_STREAM, cards);

        StandInMember bob = shareToGeneral(shareScreenAfterSigningIn(send));
        // The sizes are compared as sets, so upload order does not matter. The expected set is
        // {36, 42}.
        LoginScreens.waitFor("both cards on the server", () -> lastFileSizes(bob, 2)
                .equals(new HashSet<>(Arrays.asList(carol.length(), dan.length()))));
    }

    @Test
    public void twoFilesOfTheSameNameSharedAtOnceAreBothSent() throws Exception {
        AppStart.startProcess();
        allowStorage();
        String name = "report" + System.nanoTime();
        ArrayList<Uri> files = new ArrayList<>();
        // Each file holds its folder's name, so the sizes 5 ("first") and 10 ("second one") tell
        // the two uploads apart even though the file names are the same.
        for (String folder : new String[] {"first", "second one"}) {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), folder + "/" + name);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), folder.getBytes(StandardCharsets.UTF_8));
            files.add(Uri.fromFile(file));
        }
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/plain").putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);

        StandInMember bob = shareToGeneral(shareScreenAfterSigningIn(send));
        LoginScreens.waitFor("both files on the server", () -> lastFileSizes(bob, 2)
                .equals(new HashSet<>(Arrays.asList("first".length(), "second one".length()))));
    }

    /** The app may read and write the shared storage. */
    private static void allowStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * What another app shares before Alice has signed in goes through the launcher's login, which
     * hands it on to the share screen.
     */
    private static ShareActivity shareScreenAfterSigningIn(Intent send) throws Exception {
        // The first ShareActivity is expected to finish and start the launcher, because nobody is
        // signed in yet.
        ShareActivity first = ChannelScreens.start(ShareActivity.class, AppStart.resolved(send));

        Intent toLauncher = AppStart.resolved(AppStart.awaitStarted(first));
        assertTrue(first.isFinishing());
        ActivityController<LauncherActivity> launcher = AppStart.pastOptionalUpdate(
                AppStart.started(Robolectric.buildActivity(LauncherActivity.class, toLauncher)).setup());
        AppStart.signIn(launcher.get(), "alice@acme.example", "alice-pass");

        // After sign-in, the launcher's next start request must target ShareActivity. That share
        // screen is then built from the same request, which still carries the shared content.
        Intent toShare = AppStart.awaitStarted(launcher.get());
        assertEquals(ShareActivity.class.getName(), toShare.getComponent().getClassName());
        return ChannelScreens.start(ShareActivity.class, toShare);
    }

    /** Picks General on the share screen and shares; returns Bob, who reads General on the server. */
    private static StandInMember shareToGeneral(ShareActivity share) throws Exception {
        ChannelScreens.tapChannel(share, "General");
        View shareButton = ChannelScreens.textView(share, "Share");
        // Polls until Share is enabled after the channel pick, before clicking it.
        LoginScreens.waitFor("the share button enabled", shareButton::isEnabled);
        shareButton.performClick();

        // Sharing starts the channel screen. It is built here from that start request so it can
        // send the content to the server.
        ChannelScreens.start(ChannelActivity.class, AppStart.resolved(AppStart.awaitStarted(share)));
        return StandInMember.signIn("acme.service.example", "bob@acme.example", "bob-pass");
    }

    /**
     * Returns the file sizes of at most the last count entries in channel 601's log, starting at
     * max(0, size - count). For example, a log of 5 with count 2 reads indexes 3 and 4. An entry
     * without a file adds -1. Any exception from reading the logs is rethrown as an
     * AssertionError.
     */
    private static HashSet<Integer> lastFileSizes(StandInMember member, int count) {
        HashSet<Integer> sizes = new HashSet<>();
        JsonArray logs;
        try {
            logs = member.logs("601");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        for (int i = Math.max(0, logs.size() - count); i < logs.size(); i++) {
            JsonObject file = logs.get(i).getAsJsonObject().getAsJsonObject("file");
            sizes.add(file == null ? -1 : file.get("fileSize").getAsInt());
        }
        return sizes;
    }

    /**
     * Returns the newest entry in channel 601's log. An empty log makes get(-1) throw, and that
     * exception, like any failure while reading the logs, is rethrown as an AssertionError.
     */
    private static JsonObject lastLog(StandInMember member) {
        try {
            JsonArray logs = member.logs("601");
            return logs.get(logs.size() - 1).getAsJsonObject();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A missing or JSON-null text gives "", so comparing it with the shared text yields false
     * instead of throwing.
     */
    private static String lastText(StandInMember member) {
        com.google.gson.JsonElement last = lastLog(member).get("text");
        return last == null || last.isJsonNull() ? "" : last.getAsString();
    }
}
