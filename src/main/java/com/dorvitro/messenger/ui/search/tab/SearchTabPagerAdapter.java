/*
 * Supplies one fragment per SearchTab page to a ViewPager and keeps a position-to-fragment map so
 * callers can reach the live fragment of a page. getItem builds a new fragment for the tab's type.
 * instantiateItem records whichever fragment the base class returns, including one the
 * FragmentManager already holds, and destroyItem drops the entry. getSearchFragment reads that map
 * and returns the fragment only if it implements SearchResultView.
 */
package com.dorvitro.messenger.ui.search.tab;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.dorvitro.messenger.ui.search.core.SearchResultView;
import com.dorvitro.messenger.ui.search.core.fragment.SearchMessageFragment2;
import com.dorvitro.messenger.ui.search.core.item.SearchResultFragment;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.List;

public class SearchTabPagerAdapter extends FragmentPagerAdapter {
    /**
     * Written in instantiateItem as well as getItem, because the base adapter can reuse an
     * existing fragment without calling getItem, and only instantiateItem sees that case.
     */
    private SparseArray<Fragment> fragments = new SparseArray<>();

    private final List<SearchTab> tabs;

    public SearchTabPagerAdapter(@NonNull FragmentManager fm, List<SearchTab> tabs) {
        super(fm);
        this.tabs = tabs;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        SearchTab tab = tabs.get(position);
        switch (tab) {
            case MESSAGE:
                SearchMessageFragment2 searchMessageFragment = SearchMessageFragment2.newInstance();
                fragments.put(position, searchMessageFragment);
                return searchMessageFragment;

            case MEMBER_CHANNEL:
                SearchResultFragment searchResultFragment = SearchResultFragment.newInstance();
                fragments.put(position, searchResultFragment);
                return searchResultFragment;
        }
        return null;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // No page titles are given; SearchTabLayout sets each tab's text itself from the SearchTab
        // title resources.
        return null;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (position <= getCount()) {
            fragments.remove(position);
            FragmentManager fragmentManager = ((Fragment) object).getFragmentManager();
            FragmentTransaction trans = fragmentManager.beginTransaction();
            trans.remove((Fragment) object);
            trans.commit();
        }
        super.destroyItem(container, position, object);
    }

    /**
     * Returns null, with a warning, when the position has no recorded fragment or its fragment
     * does not implement SearchResultView.
     */
    public SearchResultView getSearchFragment(int position) {
        if (fragments.get(position) instanceof SearchResultView) {
            return (SearchResultView) fragments.get(position);
        } else {
            BaseLog.w("Fragments must implement BaseSearchInnerFragment.");
            return null;
        }
    }
}
