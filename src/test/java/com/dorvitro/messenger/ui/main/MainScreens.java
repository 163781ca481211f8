package com.dorvitro.messenger.ui.main;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorvitro.login.LoginScreens;
import com.dorvitro.messenger.R;

import org.robolectric.shadows.ShadowDialog;

/**
 * Test support for the main screen: its tabs, the rows of their lists and the menus a long press
 * opens, used as a user would.
 */
final class MainScreens {

    private MainScreens() {
    }

    /** Taps the tab; the pager shows its page. */
    static View selectTab(MainActivity main, MainTab tab) {
        MainTabPagerAdapter adapter = (MainTabPagerAdapter) ((ViewPager) main.findViewById(R.id.main_pager)).getAdapter();
        int index = adapter.getTabIndex(tab);
        ((com.google.android.material.tabs.TabLayout) main.findViewById(R.id.main_tab)).getTabAt(index).select();
        shadowOf(Looper.getMainLooper()).idle();
        View page = adapter.getFragment(index, androidx.fragment.app.Fragment.class).getView();
        assertNotNull(page);
        return page;
    }

    /** The row of the list that shows the text, once the list shows it. */
    static View row(RecyclerView list, String text) {
        View[] found = new View[1];
        LoginScreens.waitFor("a row with " + text, () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (contains(list.getChildAt(i), text)) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Whether the list shows the text in one of its rows now. */
    static boolean shows(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && child.getHeight() > 0 && contains(child, text)) {
                return true;
            }
        }
        return false;
    }

    static boolean contains(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Picks the entry of the menu a long press opened. */
    static void choose(String entry) {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a menu", dialog);
        ListView items = ((AlertDialog) dialog).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (entry.contentEquals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + entry);
    }
}
