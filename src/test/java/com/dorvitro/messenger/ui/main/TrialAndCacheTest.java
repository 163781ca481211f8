package com.dorvitro.messenger.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dorvitro.login.LoginScreens;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.ui.launcher.AppStart;
import com.dorvitro.messenger.ui.launcher.LauncherActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The main screen tells a free-trial tenant (with the conversion notice on) the last day of its
 * trial, and where the tenant's messenger downloads are blocked it deletes the session's cached
 * files and the image cache; a subscribed tenant keeps them and sees no banner.
 */
@RunWith(RobolectricTestRunner.class)
public class TrialAndCacheTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startProcess();
    }

    @After
    public void tearDown() {
        AppStart.stop();
    }

    /** Signs in, leaves a file in the session's cache and one in the image cache, opens the main screen. */
    private static File[] signInWithCache(String user, String password, MainActivity[] main) throws IOException {
        ActivityController<LauncherActivity> launcher = AppStart.launchPastOptionalUpdate();
        AppStart.signIn(launcher.get(), user, password);
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        File[] files = {
                new File(cache, LoginScreens.accountManager().getSession().getValue() + "/files/photo.png"),
                new File(cache, "image_manager_disk_cache/thumb.0")};
        for (File file : files) {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), new byte[]{1, 2, 3});
        }
        main[0] = AppStart.openMain(launcher.get());
        return files;
    }

    @Test
    public void aTrialShowsItsLastDayAndBlockedDownloadsLeaveNoCache() throws Exception {
        MainActivity[] main = new MainActivity[1];
        File[] files = signInWithCache("sam@sprout.example", "sam-pass", main);
        // The tenant's trial ends 2031-03-01; its last day is the day before.
        String notice = main[0].getString(R.string.main_trial_expire_notice, "February 28, 2031");
        LoginScreens.waitFor("the trial banner", () -> AppStart.visibleTexts(main[0]).contains(notice));
        LoginScreens.waitFor("the cache to go", () -> !files[0].exists() && !files[1].exists());
    }

    @Test
    public void aSubscribedTenantKeepsItsCacheWithoutABanner() throws Exception {
        MainActivity[] main = new MainActivity[1];
        File[] files = signInWithCache("bob@acme.example", "bob-pass", main);
        LoginScreens.waitFor("the channel list", () -> AppStart.visibleTexts(main[0]).contains("General"));
        AppStart.idle(1000);
        assertTrue(files[0].exists() && files[1].exists());
        assertEquals(View.GONE, main[0].findViewById(R.id.trial_banner).getVisibility());
    }
}
