package com.dorvitro.messenger.ui.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.login.LoginScreens;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.ui.main.MainActivity;
import com.google.android.material.tabs.TabLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The app starts from the launcher, which has no session and asks for the login; the
 * member signs in on the login screen; the launcher then enters the main screen, which shows the
 * four tabs and, on the all-channels tab, the member's channels from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startProcess();
    }

    @After
    public void tearDown() {
        AppStart.stop();
    }

    @Test
    public void theLauncherSignsInAndOpensTheMainScreen() throws Exception {
        ActivityController<LauncherActivity> launcher = AppStart.launchPastOptionalUpdate();
        AppStart.signIn(launcher.get(), "alice@acme.example", "alice-pass");

        LoginRepository account = LoginScreens.accountManager();
        assertEquals("501", account.getMemberId());
        assertEquals("100", account.getTenantId());

        MainActivity main = AppStart.openMain(launcher.get());
        assertTrue("the launcher is done", launcher.get().isFinishing());

        TabLayout tabs = main.findViewById(R.id.main_tab);
        ViewPager pages = main.findViewById(R.id.main_pager);
        assertEquals("organization, starred, all channels, settings", 4, tabs.getTabCount());
        assertEquals(2, pages.getCurrentItem());

        LoginScreens.waitFor("the channel list", () -> AppStart.visibleTexts(main).contains("General"));
        List<String> texts = AppStart.visibleTexts(main);
        assertTrue(texts.toString(), texts.contains("Bob Lee [bob]"));
    }
}
