/*
 * Supplies one fragment per MainTab to the main ViewPager, in the order of the tab list given at
 * construction. It also keeps a position-keyed map of the fragments it created, so callers can
 * fetch the live fragment of a tab. getItem records each new fragment, destroyItem drops it and
 * removes it through its own fragment manager, and getTabIndex turns a MainTab into the position
 * used as the key.
 */
package com.dorvitro.messenger.ui.main;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.dorvitro.messenger.ui.main.channelList.ChannelListFragment;
import com.dorvitro.messenger.ui.main.organization.OrganizationFragment;
import com.dorvitro.messenger.ui.main.setting.SettingFragment;
import com.dorvitro.messenger.ui.main.starChannel.StarChannelFragment;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.List;

public class MainTabPagerAdapter extends FragmentStatePagerAdapter {
    private final List<MainTab> mainTabs;
    /**
     * Holds only fragments created by getItem, and an entry is removed when its page is destroyed,
     * so a lookup for an off-screen page can return null.
     */
    private SparseArray<Fragment> fragments = new SparseArray<>();

    public MainTabPagerAdapter(FragmentManager fm, List<MainTab> mainTabs) {
        super(fm);
        this.mainTabs = mainTabs;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        MainTab mainTab = mainTabs.get(position);
        switch (mainTab) {
            case AllChannelList:
                // Each tab type has its own factory; StarChannelFragment is the one that receives
                // its page position.
                fragment = ChannelListFragment.newInstance(false);
                fragments.put(position, fragment);
                return fragment;
            case FavoriteChannelList:
                fragment = StarChannelFragment.newInstance(position);
                fragments.put(position, fragment);
                return fragment;
            case Organization:
                fragment = new OrganizationFragment();
                fragments.put(position, fragment);
                return fragment;
            case Setting:
                fragment = SettingFragment.newInstance();
                fragments.put(position, fragment);
                return fragment;
        }
        // Reached only if a MainTab constant has no case above.
        return null;
    }

    @Override
    public int getCount() {
        return mainTabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (position <= getCount()) {
            fragments.remove(position);
            try {
                // The fragment is removed in a separate transaction on its own manager. An
                // IllegalStateException, such as committing after state is saved, is logged, and
                // the base class cleanup below still runs.
                FragmentManager manager = ((Fragment) object).getFragmentManager();
                FragmentTransaction trans = manager.beginTransaction();
                trans.remove((Fragment) object);
                trans.commit();
            } catch (IllegalStateException e) {
                BaseLog.i(e.getMessage());
            }
        }
        super.destroyItem(container, position, object);
    }

    public <T extends Fragment> T getFragment(int position, Class<T> fragmentClass) {
        // Returns null when nothing is stored at that position, and cast throws ClassCastException
        // if the stored fragment is of another class.
        return fragmentClass.cast(fragments.get(position));
    }

    public int getTabIndex(MainTab mainTab) {
        // Returns -1 when the tab was not included, e.g. Organization for a guest.
        if (mainTabs.contains(mainTab)) {
            return mainTabs.indexOf(mainTab);
        } else {
            return -1;
        }
    }
}
