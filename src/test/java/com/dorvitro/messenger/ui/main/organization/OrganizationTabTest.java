/*
 * Tests the organization tab through its UI under Robolectric. Each case starts the app process,
 * signs in an account with a different role or plan, opens the tab and polls the visible texts
 * until the server-fed lists settle, then asserts on one snapshot of them. Departments are opened
 * by climbing from a text view to the RecyclerView row that takes the click; openFromList does the
 * same search but only among the member list's laid-out children. setUp and tearDown bracket every
 * case with a process start and stop.
 */
package com.dorvitro.messenger.ui.main.organization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorvitro.messenger.R;
import com.dorvitro.login.LoginScreens;
import com.dorvitro.messenger.ui.channel.ChannelScreens;
import com.dorvitro.messenger.ui.launcher.AppStart;
import com.dorvitro.messenger.ui.main.MainActivity;
import com.dorvitro.messenger.ui.main.MainTab;
import com.dorvitro.messenger.ui.main.MainTabPagerAdapter;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The organization tab shows the member's department path, its members and sub departments
 * (a department opens the next level); a LITE plan lists the members without the chart, and a
 * guest has no organization tab.
 */
@RunWith(RobolectricTestRunner.class)
public class OrganizationTabTest {

    @Before
    public void setUp() throws Exception {
        // Every case signs in with startSignedIn after this start; the stop in tearDown pairs with
        // it.
        AppStart.startProcess();
    }

    @After
    public void tearDown() {
        AppStart.stop();
    }

    /** Taps the department's row in the list (the path may still hold a leaving row of that name). */
    private static void openFromList(MainActivity main, String department) {
        // Only the member list is searched, not the whole screen, because the department path
        // above it can show a row with the same name.
        RecyclerView list = main.findViewById(R.id.department_member_list);
        // getChildCount counts only the rows currently laid out, so a department scrolled out of
        // view is not found and the case fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppStart.visibleTexts(list.getChildAt(i)).contains(department)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        // The failure lists every text the member list shows.
        fail("no " + department + " in " + AppStart.visibleTexts(list));
    }

    @Test
    public void theChartOpensDepartments() throws Exception {
        MainActivity main = AppStart.startSignedIn("alice@acme.example", "alice-pass");
        AppStart.openTab(main, MainTab.Organization);
        // The chart loads asynchronously, so the wait keys on one department before the snapshot
        // on the next line is taken once.
        LoginScreens.waitFor("the chart", () -> AppStart.visibleTexts(main).contains("Engineering"));
        List<String> texts = AppStart.visibleTexts(main);
        // Checks the root, the signed-in member's own row in its "Name [id]" form, the path entry
        // and a sibling department together, with the whole snapshot as the message.
        assertTrue(texts.toString(), texts.containsAll(List.of("Acme", "Alice Kim [alice]", "Acme/CEO", "Sales")));
        assertFalse("a hidden department is not listed", texts.contains("Archive team"));

        View row = ChannelScreens.textView(main, "Engineering");
        // Climbs from the text view to the direct child of the RecyclerView so that performClick
        // goes to the bound row, not the inner text view.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        // The wait ends when a member of the opened department shows, which confirms the next
        // level loaded.
        LoginScreens.waitFor("Engineering's members", () -> AppStart.visibleTexts(main).contains("Bob Lee [bob]"));
        texts = AppStart.visibleTexts(main);
        assertTrue("the path goes on to Engineering: " + texts, texts.indexOf("Acme") < texts.indexOf("Engineering"));
        // The previous level's member row must be gone, so the list was replaced rather than
        // appended to.
        assertFalse(texts.toString(), texts.contains("Alice Kim [alice]"));
    }

    @Test
    public void aTapOnTheTopOfThePathShowsItsSubDepartments() throws Exception {
        MainActivity main = AppStart.startSignedIn("carol@acme.example", "carol-pass");
        AppStart.openTab(main, MainTab.Organization);
        LoginScreens.waitFor("Carol's department", () -> AppStart.visibleTexts(main).contains("Carol Park [carol]"));
        // Four rounds check that going to the top and back down keeps working, not only the first
        // time.
        for (int i = 0; i < 4; i++) {
            RecyclerView path = main.findViewById(R.id.department_recycler_view);
            // Child 0 of the path list is its top entry, the root.
            path.getChildAt(0).performClick();
            LoginScreens.waitFor("Acme's page, tap " + (i + 1), () -> AppStart.visibleTexts(main)
                    .containsAll(List.of("Engineering", "Sales", "Alice Kim [alice]")));
            // After the tap the path holds exactly one entry, so every deeper entry was dropped.
            assertEquals(1, path.getAdapter().getItemCount());
            // openFromList is used here because the path may still hold a leaving row named like
            // the department.
            openFromList(main, "Sales");
            // The member's own row shows again once the department they belong to is open.
            LoginScreens.waitFor("Sales' members, tap " + (i + 1), () -> AppStart.visibleTexts(main).contains("Carol Park [carol]"));
        }
    }

    @Test
    public void theLitePlanListsEveryMemberWithoutTheChart() throws Exception {
        MainActivity main = AppStart.startSignedIn("lena@lumen.example", "lena-pass");
        AppStart.openTab(main, MainTab.Organization);
        LoginScreens.waitFor("the member list", () -> AppStart.visibleTexts(main).contains("Gus Moreno [gus]"));
        List<String> texts = AppStart.visibleTexts(main);
        assertTrue(texts.toString(), texts.contains("Lena Ortiz [lena]"));
        // A department name from the same tenant must not appear, as the LITE plan has no chart.
        assertFalse("no departments: " + texts, texts.contains("Design"));
    }

    @Test
    public void aGuestHasNoOrganizationTab() throws Exception {
        MainActivity main = AppStart.startSignedIn("gus@lumen.example", "gus-pass");
        ViewPager pager = main.findViewById(R.id.main_pager);
        // A guest's pager has three pages, and getTabIndex gives -1 for a tab the adapter does not
        // hold.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(-1, ((MainTabPagerAdapter) pager.getAdapter()).getTabIndex(MainTab.Organization));
    }
}
