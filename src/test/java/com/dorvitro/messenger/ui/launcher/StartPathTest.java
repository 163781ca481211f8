/*
 * Drives the app from the launcher through the login to the main screen under Robolectric, against
 * the server data that AppStart works with. The first test signs Alice in, checks the account's
 * member and tenant ids, then follows the launcher into MainActivity and checks its tabs, its
 * selected page and its channel list. The second test signs in, rewrites the stored tenant item
 * with a different session value, launches again, and follows the resulting restart intent through
 * a new launcher to the main screen. Every test runs between AppStart.startProcess in setUp and
 * AppStart.stop in tearDown.
 */
package com.dorvitro.messenger.ui.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.account.MultiTenantRepository;
import com.dorvitro.entity.MultiTenantItem;
import com.dorvitro.login.LoginScreens;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.ui.main.MainActivity;
import com.dorvitro.repository.RepositoryHolder;
import com.google.android.material.tabs.TabLayout;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app starts from the launcher, which has no session and asks for the login; the
 * member signs in on the login screen; the launcher then enters the main screen, which shows the
 * four tabs and, on the all-channels tab, the member's channels from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    /**
     * Each test needs the process started before it builds any launcher.
     */
    @Before
    public void setUp() throws Exception {
        AppStart.startProcess();
    }

    /**
     * JUnit runs this after every test, including one that failed, so stop always pairs with the
     * startProcess in setUp.
     */
    @After
    public void tearDown() {
        AppStart.stop();
    }

    @Test
    public void theLauncherSignsInAndOpensTheMainScreen() throws Exception {
        // The launcher has no session and asks for the login; signIn completes that login on the
        // controller's activity.
        ActivityController<LauncherActivity> launcher = AppStart.launchPastOptionalUpdate();
        AppStart.signIn(launcher.get(), "alice@acme.example", "alice-pass");

        // These are the ids the server data gives Alice: member 501 in tenant 100.
        LoginRepository account = LoginScreens.accountManager();
        assertEquals("501", account.getMemberId());
        assertEquals("100", account.getTenantId());

        // The launcher finishes once it has handed over to MainActivity, which the next assertion
        // checks.
        MainActivity main = AppStart.openMain(launcher.get());
        assertTrue("the launcher is done", launcher.get().isFinishing());

        TabLayout tabs = main.findViewById(R.id.main_tab);
        ViewPager pages = main.findViewById(R.id.main_pager);
        assertEquals("organization, starred, all channels, settings", 4, tabs.getTabCount());
        // Page index 2 is the third of the four tabs, all channels, in the order the assertion
        // message above gives.
        assertEquals(2, pages.getCurrentItem());

        // The channels arrive from the server after the screen opens, so the test waits for
        // "General" before reading the texts; on failure the assertion message prints every
        // visible text.
        LoginScreens.waitFor("the channel list", () -> AppStart.visibleTexts(main).contains("General"));
        List<String> texts = AppStart.visibleTexts(main);
        assertTrue(texts.toString(), texts.contains("Bob Lee [bob]"));
    }

    /**
     * The stored tenant item holds another session value for the signed-in member: the launcher
     * takes that session and the member stays signed in.
     */
    @Test
    public void aStoredNewerSessionIsTakenAndTheMemberStaysSignedIn() throws Exception {
        // The first launch signs in and waits for the launcher's next start, so the tenant item is
        // stored before the test reads it.
        LauncherActivity first = AppStart.launchPastOptionalUpdate().get();
        AppStart.signIn(first, "alice@acme.example", "alice-pass");
        AppStart.awaitStarted(first);
        // Alice is the only member signed in, so the first item of the stored map is hers; the
        // copy keeps every field and replaces only the seventh constructor argument with
        // "renewed-session", and true selects the item.
        MultiTenantRepository tenants = new RepositoryHolder().getAccountRepository(RuntimeEnvironment.getApplication());
        MultiTenantItem item = tenants.getItems().blockingGet().values().iterator().next();
        tenants.setItemSelection(new MultiTenantItem(item.getTenantName(), item.getTenantId(), item.getName(), item.getDomain(),
                item.getProfileUrl(), item.getSessionKey(), "renewed-session", item.getLoginType(), item.getDefaultOrgName(),
                item.getLoginTime(), item.getTenantCode(), item.getMemberId(), item.getAccessToken(), item.isActive(), item.getNickname()), true);

        // A second launch finds the changed item and, instead of the main screen, starts the
        // LAUNCHER action again.
        LauncherActivity migrating = AppStart.launchPastOptionalUpdate().get();
        Intent restart = AppStart.awaitStarted(migrating);
        assertEquals(restart.toString(), "com.dorvitro.messenger.action.LAUNCHER", restart.getAction());

        // Between the two launches the account keeps member 501 and tenant 100 and now carries the
        // renewed session value.
        LoginRepository account = LoginScreens.accountManager();
        assertEquals("501", account.getMemberId());
        assertEquals("100", account.getTenantId());
        assertEquals("renewed-session", account.getSession().getValue());
        // The restart intent is resolved to its activity, built and set up, then taken past the
        // optional update; this launcher is already signed in and starts MainActivity directly.
        ActivityController<LauncherActivity> launcher = AppStart.pastOptionalUpdate(AppStart.started(
                Robolectric.buildActivity(LauncherActivity.class, AppStart.resolved(restart)).setup()));
        Intent main = AppStart.awaitStarted(launcher.get());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }
}
