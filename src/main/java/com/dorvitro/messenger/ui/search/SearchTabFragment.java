/*
 * Tabbed search screen with a member/channel tab and a message tab in a ViewPager. Each text
 * change searches channels at once through the view model, while message search runs on the search
 * action or when the message tab is selected. Results go to the result fragment at the tab's
 * ordinal, and an empty query clears both tabs.
 */
package com.dorvitro.messenger.ui.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.dorvitro.messenger.AnalyticsHolder;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.analytics.EventChat;
import com.dorvitro.messenger.data.SearchedMessage;
import com.dorvitro.messenger.ui.search.core.SearchResultView;
import com.dorvitro.messenger.ui.search.core.item.SearchItem;
import com.dorvitro.messenger.ui.search.tab.SearchTab;
import com.dorvitro.messenger.ui.search.tab.SearchTabLayout;
import com.dorvitro.messenger.ui.search.tab.SearchTabPagerAdapter;

import java.util.List;

public class SearchTabFragment extends SearchBaseFragment {

    private SearchTabLayout tabLayout;
    private ViewPager viewPager;
    private SearchTabPagerAdapter tabAdapter;

    public static SearchTabFragment newInstance() {
        return new SearchTabFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_tab, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupTabs();
    }

    @Override
    protected void initViews(View root) {
        super.initViews(root);

        tabLayout = root.findViewById(R.id.tab_layout);
        viewPager = root.findViewById(R.id.viewpager);
    }

    /**
     * Adds the channel-results observer once the base has created viewModel.
     */
    @Override
    protected void initViewModel() {
        super.initViewModel();
        viewModel.getChannelResults().observe(this, this::onChannelsLoaded);
    }

    private void setTabResults(SearchTab tab, List results) {
        // Uses the tab's ordinal as the page position; if the adapter has no fragment there yet,
        // the results are dropped.
        SearchResultView searchView = tabAdapter.getSearchFragment(tab.ordinal());
        if (searchView != null) {
            searchView.showResults(query, results);
        }
    }

    private void setTabMoreResults(SearchTab tab, List results) {
        SearchResultView searchView = tabAdapter.getSearchFragment(tab.ordinal());
        if (searchView != null) {
            searchView.onItemsLoaded(results);
        }
    }

    @Override
    public void onQueryEmpty() {
        if(isRemoving()) return;
        // tabAdapter is null until setupTabs runs in onViewCreated.
        if (tabAdapter != null) {
            setTabResults(SearchTab.MEMBER_CHANNEL, null);
            setTabResults(SearchTab.MESSAGE, null);
        }
    }

    @Override
    protected void onQueryChanged(String query) {
        searchQuery(query);
    }

    private void setupTabs() {
        List<SearchTab> tabs = SearchTab.createSearchTabList();

        SearchTabPagerAdapter pagerAdapter = new SearchTabPagerAdapter(getChildFragmentManager(), tabs);
        tabAdapter = pagerAdapter;

        viewPager.setAdapter(pagerAdapter);
        // tabs.size() - 1 keeps every page in memory at once, so each tab's result fragment exists
        // and can take results while off screen.
        viewPager.setOffscreenPageLimit(tabs.size() - 1);
        viewPager.setCurrentItem(tabs.indexOf(SearchTab.MEMBER_CHANNEL));
        viewPager.setFocusable(true);

        tabLayout.bindViewPager(viewPager, tabs);
        tabLayout.setOnTabChangedListener(this::onTabSelected);
    }

    private void onTabSelected(SearchTab selectedTab) {
        setHintRes(selectedTab.getPlaceholderResId());
        // Selecting the message tab runs the message search again for the current query.
        if(selectedTab == SearchTab.MESSAGE) {
            search();
        }
    }

    @Override
    protected void onMessagesSearched(List<SearchedMessage> searchedMessages) {
        if(isRemoving()) {
            return;
        }

        if (query.length() > 0) {
            setTabResults(SearchTab.MESSAGE, searchedMessages);
        } else {
            onQueryEmpty();
        }
    }

    @Override
    protected void onMoreMessagesLoaded(List<SearchedMessage> searchedMessages) {
        if(isRemoving()) {
            return;
        }

        setTabMoreResults(SearchTab.MESSAGE, searchedMessages);
    }

    private void searchQuery(String query) {
        viewModel.searchChannels(query);
    }

    private void onChannelsLoaded(List<SearchItem> searchItemList) {
        if(isRemoving()) {
            return;
        }

        // The search event is logged with the query, or with an empty string when results arrive
        // after the query was cleared.
        if(query.length() > 0) {
            setTabResults(SearchTab.MEMBER_CHANNEL, searchItemList);
            AnalyticsHolder.logEventWithParam(EventChat.ChatSearchRoom, query);
        } else {
            onQueryEmpty();
            AnalyticsHolder.logEventWithParam(EventChat.ChatSearchRoom, "");
        }
    }

}
