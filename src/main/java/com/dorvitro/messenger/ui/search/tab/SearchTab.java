/*
 * Defines the search tabs in display order, each pairing a string resource for its tab title with
 * one for its search field placeholder.
 */
package com.dorvitro.messenger.ui.search.tab;

import com.dorvitro.messenger.R;

import java.util.Arrays;
import java.util.List;

public enum SearchTab {
    MEMBER_CHANNEL(R.string.search_tab_member_channel, R.string.search_channel_member),
    MESSAGE(R.string.search_tab_message, R.string.search_message_placeholder);

    private final int titleResId;
    private final int placeholderResId;

    SearchTab(int titleResId, int placeholderResId) {
        this.titleResId = titleResId;
        this.placeholderResId = placeholderResId;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public int getPlaceholderResId() {
        return placeholderResId;
    }

    /**
     * The list follows declaration order, so MEMBER_CHANNEL is position 0 and MESSAGE position 1,
     * which is how the tab layout and pager adapter index it.
     */
    public static List<SearchTab> createSearchTabList() {
        return Arrays.asList(SearchTab.values());
    }
}
