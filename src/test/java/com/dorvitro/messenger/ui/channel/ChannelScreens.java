package com.dorvitro.messenger.ui.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.login.LoginScreens;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.entity.message.Message;
import com.dorvitro.messenger.ui.channel.adapter.MessageListAdapter;
import com.dorvitro.messenger.ui.launcher.AppStart;
import com.dorvitro.messenger.ui.launcher.LauncherActivity;
import com.dorvitro.messenger.ui.main.MainActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test support for the channel screen: the member signed in on the app as a user does, who comes
 * back to the app later (so its web socket is open, as on every later start), opens a channel from
 * the channel list and uses it.
 */
public final class ChannelScreens {

    private ChannelScreens() {
    }

    /**
     * The process starts, the member signs in, leaves the app and opens it again from the home
     * screen: the main screen, with the member's web socket connected.
     */
    public static MainActivity mainScreen(String user, String password) throws IOException {
        AppStart.startProcess();
        AppStart.startSignedIn(user, password);
        AppStart.stop();
        drainStarted();
        ActivityController<LauncherActivity> launcher = AppStart.launchPastOptionalUpdate();
        return AppStart.openMain(launcher.get());
    }

    /** Forgets the activities started so far, so the next one asked for is the next one started. */
    public static void drainStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /** The row of the list on screen that shows the title, once it shows. */
    public static View row(Activity activity, String title) {
        LoginScreens.waitFor("the row " + title + " in the list", () -> AppStart.visibleTexts(activity).contains(title));
        View row = textView(activity, title);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Taps the row of the channel in the channel list on screen. */
    public static void tapChannel(Activity activity, String title) {
        View row = row(activity, title);
        drainStarted();
        row.performClick();
    }

    /** The channel as the channel list opens it when its row is tapped. */
    public static ChannelActivity openFromList(MainActivity main, String title) {
        tapChannel(main, title);
        return start(AppStart.awaitStarted(main));
    }

    /** The channel opened by the app's viewChannel action, as notifications and links do. */
    public static ChannelActivity openByAction(String channelId) {
        Intent intent = new Intent("com.dorvitro.messenger.action.viewChannel")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("com.dorvitro.messenger.extra.channelId", channelId);
        android.content.pm.ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("the action reaches a screen", target);
        assertEquals(ChannelActivity.class.getName(), target.activityInfo.name);
        return start(intent.setClassName(RuntimeEnvironment.getApplication(), target.activityInfo.name));
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return AppStart.started(Robolectric.buildActivity(type, intent)).setup().get();
    }

    public static ChannelActivity start(Intent intent) {
        ChannelActivity channel = start(ChannelActivity.class, intent);
        LoginScreens.waitFor("the messages", () -> messageCount(channel) > 0);
        return channel;
    }

    /** The activity the given one started next, started as Android starts it. */
    public static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent next = AppStart.awaitStarted(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    /** Taps the view that handles clicks on the shown text. */
    public static void tap(Activity activity, String text) {
        View view = textView(activity, text);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The texts on screen, spaces as typed (messages keep their spaces unbreakable). */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (String text : AppStart.visibleTexts(activity)) {
            texts.add(text.replace('\u00a0', ' '));
        }
        return texts;
    }

    public static boolean shows(Activity activity, String text) {
        for (String shown : texts(activity)) {
            if (shown.contains(text)) {
                return true;
            }
        }
        return false;
    }

    public static void waitForText(Activity activity, String text) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            AppStart.idle(100);
            if (shows(activity, text)) {
                return;
            }
        }
        fail("the screen never showed \"" + text + "\"; it shows " + texts(activity));
    }

    /** Waits until the value is there (not null) and returns it. */
    static <T> T waitForValue(String what, java.util.concurrent.Callable<T> value) {
        Object[] found = new Object[1];
        LoginScreens.waitFor(what, () -> {
            try {
                found[0] = value.call();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return found[0] != null;
        });
        @SuppressWarnings("unchecked")
        T result = (T) found[0];
        return result;
    }

    /** The shown text view holding the text. */
    public static TextView textView(Activity activity, String text) {
        TextView view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no \"" + text + "\" on screen: " + texts(activity), view);
        return view;
    }

    private static TextView find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().replace('\u00a0', ' ').contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static MessageListAdapter adapter(ChannelActivity channel) {
        RecyclerView list = channel.findViewById(R.id.channellog_list);
        return (MessageListAdapter) list.getAdapter();
    }

    public static int messageCount(ChannelActivity channel) {
        MessageListAdapter adapter = adapter(channel);
        return adapter == null ? 0 : adapter.getMessageCount();
    }

    /** The messages the list holds, oldest first. */
    public static List<Message> messages(ChannelActivity channel) {
        List<Message> messages = new ArrayList<>();
        MessageListAdapter adapter = adapter(channel);
        for (int i = 0; i < adapter.getMessageCount(); i++) {
            messages.add(adapter.getMessage(i));
        }
        return messages;
    }

    /**
     * Waits until the list holds a message whose text has the word, scrolls to it as a user
     * would, and waits until the screen shows the text.
     */
    static void seeMessage(ChannelActivity channel, String word, String shownAs) {
        int position = waitForValue("a message with \"" + word + "\" in the list", () -> {
            List<Message> shown = messages(channel);
            for (int i = shown.size() - 1; i >= 0; i--) {
                if (shown.get(i).getText() != null && shown.get(i).getText().contains(word)) {
                    return i;
                }
            }
            return null;
        });
        RecyclerView list = channel.findViewById(R.id.channellog_list);
        list.scrollToPosition(position);
        waitForText(channel, shownAs);
    }

    /** Types the text into the input and taps send. */
    public static void send(ChannelActivity channel, String text) {
        EditText input = channel.findViewById(R.id.input);
        input.setText(text);
        input.setSelection(input.length());
        AppStart.idle(300);
        channel.findViewById(R.id.btn_send).performClick();
    }

    /** Long-presses the message showing the text and picks the item from its menu. */
    public static void messageMenu(ChannelActivity channel, String messageText, String item) {
        textView(channel, messageText).performLongClick();
        AppStart.idle(300);
        choose(item);
    }

    /** Taps the item in the list dialog on screen, once it shows. */
    public static void choose(String item) {
        LoginScreens.waitFor("a menu", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(String.valueOf(list.getAdapter().getItem(i)));
            if (item.equals(items.get(i))) {
                list.performItemClick(list.getChildAt(i), i, i);
                AppStart.idle(300);
                return;
            }
        }
        fail("no \"" + item + "\" in " + items);
    }

    /** The items of the list dialog on screen. */
    public static List<String> menuItems() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return items;
    }
}
