package com.dorvitro.messenger.ui.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.viewpager.widget.ViewPager;

import com.dorvitro.entity.LoginType;
import com.dorvitro.login.LoginScreens;
import com.dorvitro.messenger.DMApplication;
import com.dorvitro.messenger.ui.login.MessengerLoginActivity;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.ui.main.MainActivity;
import com.dorvitro.messenger.ui.main.MainTab;
import com.dorvitro.messenger.ui.main.MainTabPagerAdapter;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test support: the app started as Android starts it and used as a user would, against the
 * stand-in server. The process start runs the manifest's providers (Robolectric runs none by
 * itself) before DMApplication.onCreate wires the app; the launcher is started from the home
 * screen's intent; the login screen it asks for is signed in to with the stand-in's users.
 */
public final class AppStart {

    /** The activities started in this test, stopped at its end as leaving the app stops them. */
    private static final List<ActivityController<?>> STARTED = new ArrayList<>();

    private AppStart() {
    }

    /**
     * The process start: providers first (repository domains, androidx.startup initializers, the
     * process lifecycle), nothing signed in or stored, then the application's onCreate, which now
     * finds the repositories initialized and wires every component.
     */
    public static DMApplication startProcess() throws IOException {
        LoginScreens.startFresh();
        // A process of its own: the one that ran before (or that startFresh wired) ends, so its web
        // socket doesn't hand events to listeners of an earlier onCreate.
        try {
            com.dorvitro.messenger.data.Device.dropSingletons();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.dorvitro.messenger.lifecycle-process");
        // A new process holds nothing of the last one's signed-in member.
        com.dorvitro.messenger.data.DataComponent.clearActiveLoginInfo();
        DMApplication application = (DMApplication) RuntimeEnvironment.getApplication();
        application.onCreate();
        // The launcher asks for these before it enters the main screen; a user grants them.
        shadowOf(application).grantPermissions(Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH);
        return application;
    }

    /** The launcher as the home screen starts it. */
    public static ActivityController<LauncherActivity> launch() {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), LauncherActivity.class.getName());
        return started(Robolectric.buildActivity(LauncherActivity.class, home)).setup();
    }

    /** The app's screen an implicit intent reaches, as Android resolves it from the manifest. */
    public static Intent resolved(Intent intent) {
        android.content.pm.ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no screen takes " + intent, target);
        return new Intent(intent).setClassName(RuntimeEnvironment.getApplication(), target.activityInfo.name);
    }

    /** Builds an activity that stop() leaves at the end of the test. */
    public static <T extends Activity> ActivityController<T> started(ActivityController<T> controller) {
        STARTED.add(controller);
        return controller;
    }

    /** Hands the intent to the started activity, as Android does to a singleTop activity on top. */
    public static void newIntent(Activity activity, Intent intent) {
        controllerOf(activity).newIntent(intent);
    }

    /** The user turns the phone: Android builds the started activity again, as on a rotation. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T turn(T activity) {
        return (T) controllerOf(activity).recreate().get();
    }

    /** The user goes to the home screen: the started activity pauses, stops and saves its state. */
    public static void leave(Activity activity) {
        controllerOf(activity).pause().stop().saveInstanceState(new Bundle());
    }

    /** The user comes back to the app: the activity left with leave() starts and resumes again. */
    public static void comeBack(Activity activity) {
        controllerOf(activity).restart().resume();
    }

    private static ActivityController<?> controllerOf(Activity activity) {
        for (ActivityController<?> controller : STARTED) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new AssertionError(activity + " was not started in this test");
    }

    /**
     * The user leaves the app: every activity the test started is stopped and destroyed, so the
     * process goes to the background (ON_STOP) as on a device, before the next test's process.
     */
    public static void stop() {
        for (int i = STARTED.size() - 1; i >= 0; i--) {
            ActivityController<?> controller = STARTED.get(i);
            try {
                if (!controller.get().isDestroyed()) {
                    controller.pause().stop().destroy();
                }
            } catch (RuntimeException e) {
                // An activity the app finished itself may already be gone.
            }
        }
        STARTED.clear();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    /**
     * The launcher as the home screen starts it, where a user puts off an optional update (the
     * stand-in's launching answer offers one once the app has fetched it).
     */
    public static ActivityController<LauncherActivity> launchPastOptionalUpdate() {
        return pastOptionalUpdate(launch());
    }

    /** The launcher started by the given intent, past the optional update. */
    public static ActivityController<LauncherActivity> pastOptionalUpdate(ActivityController<LauncherActivity> launcher) {
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            Button later = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
            if (later != null && later.getVisibility() == View.VISIBLE) {
                later.performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        return launcher;
    }

    /** The activity the launcher asked for with startActivityForResult, once it has. */
    public static ShadowActivity.IntentForResult awaitStartedForResult(Activity activity) {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        LoginScreens.waitFor("an activity started for a result", () -> {
            started[0] = shadowOf(activity).getNextStartedActivityForResult();
            return started[0] != null;
        });
        return started[0];
    }

    /** The next activity the given one started, once it has. */
    public static Intent awaitStarted(Activity activity) {
        Intent[] started = new Intent[1];
        LoginScreens.waitFor("an activity to be started", () -> {
            started[0] = shadowOf(activity).getNextStartedActivity();
            return started[0] != null;
        });
        return started[0];
    }

    /**
     * The login screen the launcher asked for, signed in to as the user on the sign-in page; its
     * result goes back to the launcher.
     */
    public static MessengerLoginActivity signIn(LauncherActivity launcher, String user, String password) throws IOException {
        return signIn(launcher, user, password, (activity, stage) -> { });
    }

    /** A screen the start passes, at the named stage. */
    public interface Screens {
        void passed(Activity activity, String stage) throws IOException;
    }

    public static MessengerLoginActivity signIn(LauncherActivity launcher, String user, String password, Screens screens) throws IOException {
        // The tenant of the user's address: alice@acme.example signs in to acme.
        return signIn(launcher, user, password, user.substring(user.indexOf('@') + 1, user.indexOf('.', user.indexOf('@'))), screens);
    }

    /** The sign-in to another tenant of the stand-in. */
    public static MessengerLoginActivity signIn(LauncherActivity launcher, String user, String password, String tenant) throws IOException {
        return signIn(launcher, user, password, tenant, (activity, stage) -> { });
    }

    private static MessengerLoginActivity signIn(LauncherActivity launcher, String user, String password, String tenant, Screens screens) throws IOException {
        ShadowActivity.IntentForResult loginRequest = awaitStartedForResult(launcher);
        assertEquals("com.dorvitro.messenger.action.LOGIN_NEW", loginRequest.intent.getAction());
        MessengerLoginActivity login = started(Robolectric.buildActivity(MessengerLoginActivity.class, new Intent(loginRequest.intent))).setup().get();

        LoginScreens.waitFor("the tenant input", () -> LoginScreens.fragment(login, "LoginTenantFragmentTag") != null);
        screens.passed(login, "login");
        // The screen starts with the type of the last login; the user picks the cloud one.
        LoginScreens.chooseLoginType(login, LoginType.CLOUD);
        LoginScreens.enterTenant(login, tenant);
        WebView page = LoginScreens.signInPage(login);
        screens.passed(login, "sign-in page " + shadowOf(page).getLastLoadedUrl());
        String finalizeUrl = LoginScreens.completeSignIn(page, user, password);
        assertTrue(finalizeUrl, finalizeUrl.contains("auth/signin/finalize"));
        LoginScreens.navigate(page, finalizeUrl);
        LoginScreens.waitFor("the login to finish", login::isFinishing);

        shadowOf(launcher).receiveResult(loginRequest.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        return login;
    }

    /** From the home screen through the login to the main screen. */
    public static MainActivity startSignedIn(String user, String password) throws IOException {
        ActivityController<LauncherActivity> launcher = launchPastOptionalUpdate();
        signIn(launcher.get(), user, password);
        return openMain(launcher.get());
    }

    /** The main screen the launcher went on to. */
    public static MainActivity openMain(LauncherActivity launcher) {
        Intent main = awaitStarted(launcher);
        assertNotNull(main.getComponent());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return started(Robolectric.buildActivity(MainActivity.class, main)).setup().get();
    }

    /** The user taps a tab of the main screen; the pager scrolls to its page (drawing runs the scroll). */
    public static void openTab(MainActivity main, MainTab tab) {
        ViewPager pager = main.findViewById(R.id.main_pager);
        int index = ((MainTabPagerAdapter) pager.getAdapter()).getTabIndex(tab);
        TabLayout tabs = main.findViewById(R.id.main_tab);
        tabs.getTabAt(index).view.performClick();
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        LoginScreens.waitFor("the " + tab + " page", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            main.getWindow().getDecorView().draw(new Canvas(bitmap));
            View page = ((MainTabPagerAdapter) pager.getAdapter()).getFragment(index, Fragment.class).getView();
            return page != null && page.getLeft() == pager.getScrollX();
        });
    }

    /** The main screen's settings tab, once it is shown. */
    public static View settingsTab(MainActivity main) {
        View[] tab = new View[1];
        LoginScreens.waitFor("the settings tab", () -> {
            for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof com.dorvitro.messenger.ui.main.setting.SettingFragment && f.getView() != null) {
                    tab[0] = f.getView();
                }
            }
            return tab[0] != null;
        });
        return tab[0];
    }

    /** Every text a user sees on the screen, top to bottom. */
    public static List<String> visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    /** The same for a dialog's (or any window's) views. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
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

    private static void collectTexts(View view, List<String> texts) {
        // Shown and inside the window: pages of a pager other than the current one are not seen.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * A PNG of what the screen shows, under target/screens (the test needs Robolectric's native
     * graphics for a real picture).
     */
    public static File screenshot(Activity activity, String name) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
