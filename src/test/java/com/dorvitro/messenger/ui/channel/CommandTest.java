/*
 * Runs commands of the channel's integration app in channel 601 through the app's UI. The first
 * test picks /lunch from the command popup, fills its dialog through a select screen, submits it,
 * and checks the answer on screen and in the server logs. It then opens the app's profile from the
 * answer. The second test sends /coffee and uses the answer's button and select. The third turns
 * the tenant's roundee setting on in the server data and resets it to false in a finally block,
 * since the first test expects the video-chat button to be hidden. Results between activities are
 * handed over by hand through Robolectric shadows.
 */
package com.dorvitro.messenger.ui.channel;

import static com.dorvitro.messenger.ui.channel.ChannelScreens.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.dorvitro.messenger.R;
import com.dorvitro.login.LoginScreens;
import com.dorvitro.messenger.testing.StandInMember;
import com.dorvitro.messenger.ui.channel.command.CommandDialogActivity;
import com.dorvitro.messenger.ui.channel.command.CommandDialogSelectActivity;
import com.dorvitro.messenger.ui.channel.command.CommandSelectOptionActivity;
import com.dorvitro.messenger.ui.launcher.AppStart;
import com.dorvitro.messenger.ui.profile.command.CommandProfileActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import standin.server.StandInServer;

/**
 * A command of the channel's integration app picked from the command list runs on the server;
 * its dialog opens, an option is picked and the form submitted, and the app's answer shows.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandTest {

    @After
    public void tearDown() {
        AppStart.stop();
    }

    @Test
    public void aCommandFromTheListOpensItsDialogAndTheAppAnswersTheSubmittedForm() throws Exception {
        ChannelScreens.mainScreen("alice@acme.example", "alice-pass");
        ChannelActivity channel = ChannelScreens.openByAction("601");

        // The command button opens the command list in a popup window over the input.
        channel.findViewById(R.id.btn_command).performClick();
        AppStart.idle(300);
        // The tenant has video chat off.
        assertEquals(View.GONE, channel.findViewById(R.id.btn_videochat).getVisibility());
        // commandList() is read again on each poll because it stays null until the popup exists
        // and is showing.
        LoginScreens.waitFor("the command list", () -> commandList() != null && commandList().findViewWithTag("/lunch") == null
                && ChannelReadTest.textsOf(commandList()).contains("/lunch"));
        // commandRow finds the view whose text contains "/lunch", and rowOf climbs from it to the
        // whole list row.
        View row = ChannelReadTest.rowOf(commandRow("/lunch"));
        // Clears earlier starts, so the next started intent is the one the send opens.
        ChannelScreens.drainStarted();
        row.performClick();
        // Picking a command only fills the input with its name and a trailing space; sending is a
        // separate tap.
        assertEquals("/lunch ", ((android.widget.EditText) channel.findViewById(R.id.input)).getText().toString());
        AppStart.idle(300);
        channel.findViewById(R.id.btn_send).performClick();

        CommandDialogActivity dialog = ChannelScreens.start(CommandDialogActivity.class, AppStart.awaitStarted(channel));
        waitForText(dialog, "Place");
        // The first element of the dialog list is the Place field; its third child is the select
        // field.
        ViewGroup place = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.dialogElementList)).getChildAt(0);
        place.getChildAt(2).performClick(); // the select field of item_dialog_element
        // The select screen is started for a result, and Robolectric does not return it by itself.
        // The result is handed back below through receiveResult.
        android.content.Intent pick = Shadows.shadowOf(dialog).getNextStartedActivityForResult().intent;
        CommandDialogSelectActivity select = ChannelScreens.start(CommandDialogSelectActivity.class, pick);
        waitForText(select, "Noodles");
        ChannelReadTest.rowOf(ChannelScreens.textView(select, "Noodles")).performClick();
        assertEquals(android.app.Activity.RESULT_OK, Shadows.shadowOf(select).getResultCode());
        Shadows.shadowOf(dialog).receiveResult(pick, Shadows.shadowOf(select).getResultCode(),
                Shadows.shadowOf(select).getResultIntent());
        // Once the dialog receives the result, it shows the picked value "noodles".
        waitForText(dialog, "noodles");
        dialog.findViewById(R.id.confirm).performClick();
        LoginScreens.waitFor("the dialog closed", dialog::isFinishing);

        waitForText(channel, "Alice Kim chose noodles");
        StandInMember bob = StandInMember.signIn("acme.service.example", "bob@acme.example", "bob-pass");
        // The last log is the app's answer, sent as member 701. The one before it is Alice's
        // /lunch.
        JsonArray logs = bob.logs("601");
        JsonObject answer = logs.get(logs.size() - 1).getAsJsonObject();
        assertEquals("701", answer.get("senderId").getAsString());
        assertEquals("/lunch", logs.get(logs.size() - 2).getAsJsonObject().get("text").getAsString());

        // The app's name on its answer opens the app's profile with its commands.
        View answerRow = ChannelReadTest.rowOf(ChannelScreens.textView(channel, "Alice Kim chose noodles"));
        // The app's name, Helper, shows on its answer row as the sender.
        assertTrue(ChannelReadTest.textsOf(answerRow).contains("Helper"));
        ChannelScreens.drainStarted();
        // Tapping the sender of the app's answer starts the profile screen, and its intent is
        // awaited from the channel.
        answerRow.findViewById(R.id.message_base_sender).performClick();
        CommandProfileActivity profile = ChannelScreens.start(CommandProfileActivity.class, AppStart.awaitStarted(channel));
        waitForText(profile, "/echo");
        waitForText(profile, "Helper");
    }

    /** The app's answer holds a button and a select; each goes back to the app, which answers. */
    @Test
    public void theButtonAndTheSelectOfTheAppsAnswerReachTheAppAndItAnswers() throws Exception {
        ChannelScreens.mainScreen("alice@acme.example", "alice-pass");
        ChannelActivity channel = ChannelScreens.openByAction("601");
        // The command is typed and sent directly, without the command list.
        ChannelScreens.send(channel, "/coffee");
        waitForText(channel, "Coffee, Alice Kim?");
        waitForText(channel, "Pick a size");

        ChannelScreens.textView(channel, "Order one").performClick();
        waitForText(channel, "Alice Kim pressed Order one");

        ChannelScreens.textView(channel, "Pick a size").performClick();
        // The select of the answer starts its option screen for a result, so the intent comes from
        // awaitStartedForResult.
        android.content.Intent pick = AppStart.awaitStartedForResult(channel).intent;
        CommandSelectOptionActivity select = ChannelScreens.start(CommandSelectOptionActivity.class, pick);
        waitForText(select, "Small");
        waitForText(select, "Huge");
        ChannelReadTest.rowOf(ChannelScreens.textView(select, "Large")).performClick();
        // The option screen's result goes back to the channel by hand, after which the app answers
        // with the chosen size.
        Shadows.shadowOf(channel).receiveResult(pick, Shadows.shadowOf(select).getResultCode(),
                Shadows.shadowOf(select).getResultIntent());
        waitForText(channel, "Alice Kim chose Large for Pick a size");
    }

    @Test
    public void theVideoChatButtonShowsOnlyWhereTheTenantTurnedVideoChatOn() throws Exception {
        // The server is started first so its data can be edited before Alice signs in.
        StandInServer.ensureStarted();
        StandInServer.editData(data -> roundee(data, true));
        try {
            ChannelScreens.mainScreen("alice@acme.example", "alice-pass");
            ChannelActivity channel = ChannelScreens.openByAction("601");
            LoginScreens.waitFor("the video-chat button", () -> channel.findViewById(R.id.btn_videochat).isShown());
        } finally {
            StandInServer.editData(data -> roundee(data, false));
        }
    }

    /**
     * Sets systemChannelCommands.roundee in the settings of the first tenant in the data.
     */
    private static void roundee(JsonObject data, boolean on) {
        data.getAsJsonArray("tenants").get(0).getAsJsonObject().getAsJsonObject("settings")
                .getAsJsonObject("systemChannelCommands").addProperty("roundee", on);
    }

    /** The command list the input shows in its popup window above it. */
    private static View commandList() {
        // Returns null unless the app's latest popup window is showing.
        android.widget.PopupWindow popup = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup == null || !popup.isShowing() ? null : popup.getContentView().findViewById(R.id.command_list);
    }

    private static View commandRow(String name) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // findViewsWithText matches text that contains the name, ignoring case, so the first match
        // is used; no match throws IndexOutOfBoundsException.
        commandList().findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        return row;
    }
}
