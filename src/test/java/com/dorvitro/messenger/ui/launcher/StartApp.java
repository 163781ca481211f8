package com.dorvitro.messenger.ui.launcher;


import android.app.Activity;

import com.dorvitro.login.LoginScreens;
import com.dorvitro.messenger.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;

/**
 * The README's start command (not a test of the suite: `mvn test -Dtest=StartApp`). Robolectric
 * plays the device: the process starts as Android starts it, the launcher opens, the login screen
 * is signed in to as a member of the stand-in server's data (which this JVM starts), and the main
 * screen opens; every screen passed is saved as a PNG under target/screens and its visible texts
 * are printed. System properties start.user / start.password choose the member (default Alice).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        String user = System.getProperty("start.user", "alice@acme.example");
        String password = System.getProperty("start.password", "alice-pass");

        AppStart.startProcess();
        ActivityController<LauncherActivity> launcher = AppStart.launchPastOptionalUpdate();
        show(launcher.get(), "1-launcher");

        int[] step = {2};
        AppStart.signIn(launcher.get(), user, password, (activity, stage) -> {
            System.out.println("-- " + stage);
            show(activity, (step[0]++) + "-login");
        });

        MainActivity main = AppStart.openMain(launcher.get());
        LoginScreens.waitFor("the channel list", () -> !AppStart.visibleTexts(main).isEmpty());
        com.google.android.material.tabs.TabLayout tabs = main.findViewById(com.dorvitro.messenger.R.id.main_tab);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).select();
            LoginScreens.waitFor("the tab", () -> true);
            show(main, step[0] + "-main-tab" + (i + 1));
        }
    }

    private static void show(Activity activity, String name) throws IOException {
        File png = AppStart.screenshot(activity, name);
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + png.getPath() + ")");
        for (String text : AppStart.visibleTexts(activity)) {
            System.out.println("   " + text);
        }
    }
}
