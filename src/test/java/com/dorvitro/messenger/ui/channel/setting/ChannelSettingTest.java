/*
 * Each test signs the app in, creates a fresh channel through a second session of the same
 * account, and drives the settings drawer or the channel header of that channel. UI changes are
 * checked against the server by reading the channel back with held and preference, usually by
 * polling until the server agrees. The tap, confirm and edit helpers wrap the clicks, dialog
 * buttons and editor screen, with short idles between steps. One test edits the tenant's
 * translator setting in the server data and restores it in a finally block, so later tests see it
 * on again.
 */
package com.dorvitro.messenger.ui.channel.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.login.LoginScreens;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.testing.StandInMember;
import com.dorvitro.messenger.ui.channel.ChannelActivity;
import com.dorvitro.messenger.ui.channel.ChannelScreens;
import com.dorvitro.messenger.ui.channel.setting.editor.EditChannelInfoActivity;
import com.dorvitro.messenger.ui.channel.setting.language.LanguageSelectActivity;
import com.dorvitro.messenger.ui.invite.InviteActivity;
import com.dorvitro.messenger.ui.launcher.AppStart;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/**
 * The settings of a channel, opened from the channel screen's drawer, change the channel on
 * the server and show the change.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelSettingTest {
    /**
     * A session for the same account as the app, used for server calls outside the UI.
     */
    private StandInMember alice;
    /**
     * A new channel per test, titled with the clock so runs don't collide, with member 502 besides
     * the creator.
     */
    private String channelId;

    @Before
    public void setUp() throws Exception {
        ChannelScreens.mainScreen("alice@acme.example", "alice-pass");
        alice = StandInMember.signIn("acme.service.example", "alice@acme.example", "alice-pass");
        channelId = alice.createChannel(
                "{\"title\":\"Plans " + System.nanoTime() + "\",\"description\":\"What we plan\",\"memberIds\":[\"502\"]}");
    }

    @After
    public void tearDown() {
        AppStart.stop();
    }

    @Test
    public void aChannelIsRenamedNotifiedTranslatedLockedArchivedPicturedAndLeftFromItsSettings() throws Exception {
        ChannelActivity channel = ChannelScreens.openByAction(channelId);
        channel.findViewById(R.id.more_menu_setting).performClick();
        // The description appearing shows the settings view has loaded this channel.
        ChannelScreens.waitForText(channel, "What we plan");

        // The title suffix lies between 0 and 99999, so the title differs between runs.
        String title = "Renamed " + System.nanoTime() % 100000;
        edit(channel, R.id.btn_chatroom_subject, title);
        edit(channel, R.id.btn_chatroom_description, "What we do");
        ChannelScreens.waitForText(channel, title);
        ChannelScreens.waitForText(channel, "What we do");
        // held reads the server's copy, so this confirms the editor wrote through and did not only
        // update the screen.
        assertEquals(title, held().get("title").getAsString());
        assertEquals("What we do", held().get("description").getAsString());

        tap(channel, R.id.switch_push);
        // Turning the push switch off is stored as the value never in the notification preference.
        LoginScreens.waitFor("notifications off", () -> "never".equals(preference("notification").get("push").getAsString()));
        assertFalse(((Checkable) channel.findViewById(R.id.switch_push)).isChecked());

        // Acme's business plan, with the translator on, offers translation; its language is picked
        // on the language screen.
        tap(channel, R.id.switch_translate);
        LoginScreens.waitFor("translation on", () -> held().get("translate").getAsInt() == 1);
        tap(channel, R.id.btn_language_layout);
        // The language screen is built from the intent the tap launched, so it gets the same
        // extras the app passed.
        LanguageSelectActivity languages = ChannelScreens.start(LanguageSelectActivity.class, AppStart.awaitStarted(channel));
        ChannelScreens.waitForText(languages, "Japanese");
        View row = ChannelScreens.textView(languages, "Japanese");
        // Climbs from the label to the RecyclerView's direct child, so the click goes to the list
        // item rather than to its inner text.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        LoginScreens.waitFor("the language", () -> "ja".equals(preference("lang").get("lang").getAsString()));
        languages.findViewById(R.id.btn_back).performClick();
        LoginScreens.waitFor("the language shown", () -> "Japanese".equals(((TextView) channel.findViewById(R.id.tv_selected_lang)).getText().toString()));

        // Toggled twice so the channel ends as it started, with each change polled on the server's
        // adminOnly flag.
        tap(channel, R.id.switch_admin);
        LoginScreens.waitFor("admin mode on", () -> held().getAsJsonObject("management").get("adminOnly").getAsBoolean());
        tap(channel, R.id.switch_admin);
        LoginScreens.waitFor("admin mode off", () -> !held().getAsJsonObject("management").get("adminOnly").getAsBoolean());

        tap(channel, R.id.archive_button);
        confirm();
        LoginScreens.waitFor("archived", () -> "archived".equals(held().get("flag").getAsString()));
        // An archived channel's settings are expected to disable the push switch.
        LoginScreens.waitFor("the settings locked", () -> !channel.findViewById(R.id.switch_push).isEnabled());
        // Unarchived again, so the picture and leave steps run on a normal channel.
        tap(channel, R.id.archive_button);
        confirm();
        LoginScreens.waitFor("unarchived", () -> "normal".equals(held().get("flag").getAsString()));

        pickPicture(channel);
        LoginScreens.waitFor("the picture on the server", () -> held().has("image"));

        // Alice is its only admin: she is warned that no admin is left, then asked to confirm.
        tap(channel, R.id.action_leave_layout);
        // Two dialogs follow in a row: confirm returns each message and presses OK, so the first
        // assertion also moves on to the second dialog.
        assertEquals("You are the last admin of this channel. If you leave, the channel will have no admin.", confirm());
        assertEquals("Leave this channel?", confirm());
        LoginScreens.waitFor("the channel closed", channel::isFinishing);
        // Read through the second member's session because the creator has left; the member list
        // must no longer contain 501.
        JsonElement left = StandInMember.signIn("acme.service.example", "bob@acme.example", "bob-pass")
                .call("GET", "/messenger/v1/api/channel/" + channelId + "/members", null);
        assertFalse(left.toString(), left.toString().contains("501"));
    }

    @Test
    public void theInviteRowOfTheSettingsOpensTheInviteScreen() throws Exception {
        ChannelActivity channel = ChannelScreens.openByAction(channelId);
        channel.findViewById(R.id.more_menu_setting).performClick();
        ChannelScreens.waitForText(channel, "What we plan");

        tap(channel, R.id.action_invite_layout);
        // tap drains earlier started intents, so awaitStarted returns the invite intent.
        Intent invite = AppStart.awaitStarted(channel);
        assertEquals(InviteActivity.class.getName(), invite.getComponent().getClassName());
    }

    @Test
    public void translationIsNotOfferedWhileTheTenantHasTheTranslatorOff() throws Exception {
        // The app reads the tenant's translator setting when the member signs in.
        AppStart.stop();
        StandInServer.editData(data -> translator(data, false));
        try {
            ChannelScreens.mainScreen("alice@acme.example", "alice-pass");
            ChannelActivity channel = ChannelScreens.openByAction(channelId);
            channel.findViewById(R.id.more_menu_setting).performClick();
            ChannelScreens.waitForText(channel, "What we plan");
            AppStart.idle(1000);
            // The visible push switch shows the settings are up, so the hidden translate container
            // is not just a view that has not been laid out yet.
            assertTrue(channel.findViewById(R.id.switch_push).isShown());
            assertFalse(channel.findViewById(R.id.translate_container).isShown());
        } finally {
            // Restores the translator even when an assertion fails, so later tests start with it
            // on.
            StandInServer.editData(data -> translator(data, true));
        }
    }

    @Test
    public void anotherChannelRenamedLeavesTheOpenSettingsAsTheyWere() throws Exception {
        String otherId = alice.createChannel(
                "{\"title\":\"Trips " + System.nanoTime() + "\",\"description\":\"Where we go\",\"memberIds\":[\"502\"]}");
        ChannelActivity channel = ChannelScreens.openByAction(channelId);
        channel.findViewById(R.id.more_menu_setting).performClick();
        ChannelScreens.waitForText(channel, "What we plan");

        // Renames the other channel on the server while this one's settings are open; the
        // three-second idle gives any update time to arrive before the checks.
        alice.call("PUT", "/messenger/v1/api/channel/" + otherId, "{\"title\":\"Trips renamed\",\"description\":\"Where we went\"}");
        AppStart.idle(3000);
        // On failure, the assertion message lists every text on screen.
        assertTrue(ChannelScreens.texts(channel).toString(), ChannelScreens.shows(channel, "What we plan"));
        assertFalse(ChannelScreens.texts(channel).toString(), ChannelScreens.shows(channel, "Trips renamed"));
    }

    /** A link in the description, an apostrophe in its path, keeps its whole address. */
    @Test
    public void aLinkInTheDescriptionKeepsItsWholeAddress() throws Exception {
        String link = "https://wiki.example/Bob's_notes";
        String otherId = alice.createChannel(
                "{\"title\":\"Notes " + System.nanoTime() + "\",\"description\":\"Read " + link + "\",\"memberIds\":[\"502\"]}");
        ChannelActivity channel = ChannelScreens.openByAction(otherId);
        ChannelScreens.waitForText(channel, "Read " + link);

        // Tapping the header description opens a popup; its detail text is read from Robolectric's
        // latest popup window.
        channel.findViewById(R.id.title_description_layout).performClick();
        TextView detail = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_chat_description_detail);
        URLSpan[] links = ((Spanned) detail.getText()).getSpans(0, detail.length(), URLSpan.class);
        // A single span whose URL is the whole address, the apostrophe and what follows it
        // included.
        assertEquals(1, links.length);
        assertEquals(link, links[0].getURL());
    }

    /**
     * Sets the translator flag in the settings of the first tenant in the server data.
     */
    private static void translator(JsonObject data, boolean on) {
        data.getAsJsonArray("tenants").get(0).getAsJsonObject().getAsJsonObject("settings").addProperty("translator", on);
    }

    /**
     * Fails early, with the resource name, when the view is hidden or disabled, rather than
     * letting the next wait time out without a reason. Started intents are drained before the
     * click, so an awaitStarted after tap returns the activity this click opened.
     */
    private static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("shown and enabled: " + activity.getResources().getResourceEntryName(id), view.isShown() && view.isEnabled());
        ChannelScreens.drainStarted();
        view.performClick();
        AppStart.idle(300);
    }

    /** Confirms the dialog on screen and returns its message. */
    private static String confirm() {
        // Takes the dialog Robolectric saw last; it is called right after the tap that should open
        // one.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(R.id.message)).getText().toString();
        dialog.findViewById(R.id.btnOk).performClick();
        AppStart.idle(300);
        return message;
    }

    /**
     * Opens the editor from the tapped row, types the text, presses OK and waits until the editor
     * finishes; callers check the server write.
     */
    private static void edit(ChannelActivity channel, int row, String text) {
        tap(channel, row);
        EditChannelInfoActivity editor = ChannelScreens.start(EditChannelInfoActivity.class, AppStart.awaitStarted(channel));
        ((EditText) editor.findViewById(R.id.edit_field)).setText(text);
        editor.findViewById(R.id.btn_ok).performClick();
        LoginScreens.waitFor("the editor to close", editor::isFinishing);
    }

    /** A picture from the gallery, cropped and sent as the channel's picture. */
    private static void pickPicture(ChannelActivity channel) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        tap(channel, R.id.picture_wrap);
        LoginScreens.choosePopupItem(R.id.pick_from_gallery);
        // The gallery request is answered by hand with the file URI of a 64 by 64 single-colour
        // PNG written to the cache directory.
        ShadowActivity.IntentForResult gallery = shadowOf(channel).getNextStartedActivityForResult();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFF3366FF);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(channel).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        AppStart.idle(300);
        // Returning the picture makes the channel start the cropper for a result, and the cropper
        // is built directly from that intent.
        ShadowActivity.IntentForResult crop = shadowOf(channel).getNextStartedActivityForResult();
        ProfileCropActivity cropper = ChannelScreens.start(ProfileCropActivity.class, crop.intent);
        // Picasso hands the loaded picture over after a delay on its own thread's clock.
        LoginScreens.waitFor("the picture to crop", () -> {
            // Advancing the looper inside the condition moves time on with each poll until the
            // crop view has its drawable.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return ((PhotoCropLayout) cropper.findViewById(R.id.crop_layout)).getCropView().getDrawable() != null;
        });
        cropper.findViewById(R.id.confirm_btn).performClick();
        LoginScreens.waitFor("the picture to be sent", cropper::isFinishing);
        // The cropper's result code and intent are handed back to the channel, completing the
        // round trip that sends the picture.
        shadowOf(channel).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /**
     * The content object of the channel as the server holds it; any failure becomes an
     * AssertionError, so lambdas can call it.
     */
    private JsonObject held() {
        try {
            return alice.call("GET", "/messenger/v1/api/channel/" + channelId, null).getAsJsonObject().getAsJsonObject("content");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The value object of the preferences entry with this category, read fresh from the server on
     * each call; throws when no entry matches.
     */
    private JsonObject preference(String category) {
        for (JsonElement p : held().getAsJsonArray("preferences")) {
            if (category.equals(p.getAsJsonObject().get("category").getAsString())) {
                return p.getAsJsonObject().getAsJsonObject("value");
            }
        }
        throw new AssertionError("no " + category + " preference");
    }
}
