/*
 * Builds the search screen's tab strip, which mirrors a ViewPager and gives each tab a custom
 * title view. bindViewPager lets the base class create one tab per page, replaces each tab's view,
 * and registers this class for selection callbacks. Those callbacks recolor the titles and report
 * the chosen SearchTab through the listener. The tabs list must match the pager's pages in order,
 * since a tab's position indexes the list directly.
 */
package com.dorvitro.messenger.ui.search.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.dorvitro.messenger.R;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class SearchTabLayout extends TabLayout implements TabLayout.OnTabSelectedListener {

    private OnTabChangedListener tabChangedListener;
    private List<SearchTab> tabs;

    public interface OnTabChangedListener {
        void onTabChanged(SearchTab searchTab);
    }

    public SearchTabLayout(Context context) {
        super(context);
    }

    public SearchTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The pager should already have its adapter, because getTabAt(i) relies on setupWithViewPager
     * having created a tab for every list entry.
     */
    public void bindViewPager(ViewPager viewPager, List<SearchTab> tabs) {
        super.setupWithViewPager(viewPager);

        this.tabs = tabs;
        int tabSize = tabs.size();
        for (int i = 0; i < tabSize; ++i) {
            initTab(i, tabs.get(i));
        }

        addOnTabSelectedListener(this);
    }

    private void initTab(int index, SearchTab searchTab) {
        TabLayout.Tab tab = getTabAt(index).setCustomView(R.layout.item_search_tab);
        TextView title = tab.getCustomView().findViewById(R.id.search_tab_title);
        title.setText(getContext().getString(searchTab.getTitleResId()));
        // Index 0 starts in the selected color and every other tab in the unselected one, before
        // any selection callback fires.
        updateTabTextColor(tab, index == 0);
    }

    public void setOnTabChangedListener(OnTabChangedListener listener) {
        tabChangedListener = listener;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        updateTabTextColor(tab, true);
        if (tabChangedListener != null) {
            tabChangedListener.onTabChanged(tabs.get(tab.getPosition()));
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        updateTabTextColor(tab, false);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        updateTabTextColor(tab, true);
    }

    private void updateTabTextColor(TabLayout.Tab tab, boolean isSelected) {
        TextView title = tab.getCustomView().findViewById(R.id.search_tab_title);
        title.setTextColor(isSelected ? ContextCompat.getColor(getContext(), R.color.b_2) : ContextCompat.getColor(getContext(), R.color.f_0));
    }
}
