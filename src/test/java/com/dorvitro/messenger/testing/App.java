package com.dorvitro.messenger.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorvitro.login.LoginScreens;
import com.dorvitro.messenger.DMApplication;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.ui.channel.ChannelActivity;
import com.dorvitro.messenger.ui.login.MessengerLoginActivity;
import com.dorvitro.messenger.util.ui.LauncherIntents;
import com.dorvitro.repository.RepositoryHolder;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test support: the app as Android starts it, signed in through its own login screen against the
 * stand-in server, and what its screens show.
 */
public final class App {

    private App() {
    }

    /**
     * Process start (the manifest's providers, then DMApplication.onCreate, which Robolectric runs
     * before any provider exists), then the member signs in on the login screen LauncherActivity
     * opens.
     */
    public static void signIn(String tenantCode, String user, String password) throws IOException {
        // The repositories are process-wide: once a test has set them up, Robolectric's own
        // DMApplication.onCreate of a later test finds them and does the whole start itself.
        boolean started = new RepositoryHolder().isInitialized();
        LoginScreens.startFresh();
        if (!started) {
            DMApplication.instance.onCreate();
        }
        Intent intent = LauncherIntents.createLoginIntent(false, false)
                .setClass(RuntimeEnvironment.getApplication(), MessengerLoginActivity.class);
        MessengerLoginActivity login = Robolectric.buildActivity(MessengerLoginActivity.class, intent).setup().get();
        LoginScreens.enterTenant(login, tenantCode);
        WebView page = LoginScreens.signInPage(login);
        LoginScreens.navigate(page, LoginScreens.completeSignIn(page, user, password));
        LoginScreens.waitFor("the login", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    /** The value of the session the app signed in with. */
    public static String sessionValue() {
        return LoginScreens.accountManager().getSession().getValue();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity the given one started last, started the way Android would. */
    public static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(from + " started nothing", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        LoginScreens.waitFor(what, condition);
    }

    /**
     * Opens a channel as the main screen's channel list does: the list is loaded from the server
     * into the app's store, and the channel's row starts the channel screen.
     */
    public static ChannelActivity openChannel(String channelId) {
        DataComponent.getChannelRepository().fetchChannelList().blockingGet();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelActivity.class)
                .putExtra("com.dorvitro.messenger.extra.channelId", channelId);
        return start(ChannelActivity.class, intent);
    }

    /** Taps the view that handles clicks on the (last shown) text. */
    public static void click(Activity activity, String text) {
        View view = lastWithText(activity.getWindow().getDecorView(), text);
        assertNotNull("the screen shows " + text, view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View lastWithText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        View found = view instanceof TextView && text.contentEquals(((TextView) view).getText()) ? view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View inChild = lastWithText(((ViewGroup) view).getChildAt(i), text);
                found = inChild != null ? inChild : found;
            }
        }
        return found;
    }

    /** Lets the app's background threads and the main looper run for a while. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** The texts the screen shows, one per line, after a layout at phone size. */
    public static String screenText(Activity activity) {
        return screenText(activity.getWindow());
    }

    public static String screenText(Dialog dialog) {
        return screenText(dialog.getWindow());
    }

    private static String screenText(Window window) {
        View root = window.getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Waits until the screen shows the text. */
    public static void waitForText(Activity activity, String text) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle(100);
            if (screenText(activity).contains(text)) {
                return;
            }
        }
        fail("the screen never showed \"" + text + "\"; it shows:\n" + screenText(activity));
    }
}
