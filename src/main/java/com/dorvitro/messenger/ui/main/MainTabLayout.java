/*
 * A TabLayout bound to the main ViewPager that maps each tab position to a MainTab, gives each tab
 * an icon or custom view, shows the unread badge on the all-channels tab and reports selections.
 * setupTabs must run before the other methods: it stores the tab list that updateUnreadBadge,
 * onTabSelected and trackTabScreen index by position. It also links the pager first, so getTabAt
 * finds the tabs. On selection the layout forwards the MainTab to the registered
 * TabChangedListener and logs the matching analytics screen.
 */
package com.dorvitro.messenger.ui.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.dorvitro.messenger.AnalyticsHolder;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.analytics.Screen;
import com.dorvitro.messenger.ui.main.model.UnreadBadge;
import com.google.android.material.tabs.TabLayout;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.List;

public class MainTabLayout extends TabLayout implements TabLayout.BaseOnTabSelectedListener {
    /**
     * Holds the tabs in pager order, so index i here is tab position i.
     */
    private List<MainTab> mainTabs;

    public MainTabLayout(Context context) {
        super(context);
    }

    public MainTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setupTabs(ViewPager viewpager, List<MainTab> mainTabs) {
        // Linking the pager first creates one tab per adapter page, so getTabAt(i) in the loop
        // below has a tab to configure.
        super.setupWithViewPager(viewpager);
        this.mainTabs = mainTabs;
        int tabSize = mainTabs.size();
        for (int i = 0; i < tabSize; i++) {
            setTabIcon(i, mainTabs.get(i));
        }
        // The layout registers itself, so selection callbacks arrive in onTabSelected below.
        addOnTabSelectedListener(this);
    }

    private void setTabIcon(int index, MainTab mainTab) {
        int tabIconResId;
        switch (mainTab) {
            case FavoriteChannelList:
                tabIconResId = R.drawable.selector_ic_tab_people;
                break;
            case Organization:
                tabIconResId = R.drawable.selector_ic_tab_organization;
                break;
            case Setting:
                tabIconResId = R.drawable.selector_ic_tab_setting;
                break;
            default:
                // -1 marks a tab that gets a custom view instead of an icon. AllChannelList falls
                // here, and its custom layout holds the badge image used by updateUnreadBadge.
                tabIconResId = -1;
                break;
        }
        if (tabIconResId == -1) {
            getTabAt(index).setCustomView(R.layout.custom_tab);
        } else {
            getTabAt(index).setIcon(tabIconResId);
        }
    }

    /**
     * Optional; selections are still tracked for analytics when it is null.
     */
    private TabChangedListener tabChangedListener;

    public void setOnTabChangedListener(TabChangedListener listener) {
        this.tabChangedListener = listener;
    }

    public void updateUnreadBadge(UnreadBadge badge) {
        try {
            // Finds the all-channels tab by its position in mainTabs. If that tab is absent,
            // indexOf gives -1 and getTabAt returns null, and the resulting NullPointerException
            // is caught and logged below.
            View customView = getTabAt(mainTabs.indexOf(MainTab.AllChannelList)).getCustomView();
            ImageView unreadImageView = customView.findViewById(R.id.mention_image);
            if (unreadImageView == null) {
                return;
            }
            UnreadBadge.Type badgeType = badge.getType();
            // None hides the badge, while HasUnread and HasMention show it with different images.
            // Any other type makes it visible and keeps the previous image.
            if (badgeType == UnreadBadge.Type.None) {
                unreadImageView.setVisibility(GONE);
            } else {
                unreadImageView.setVisibility(VISIBLE);
                if (badgeType == UnreadBadge.Type.HasUnread) {
                    unreadImageView.setImageResource(R.drawable.ic_new_badge_normal);
                } else if (badgeType == UnreadBadge.Type.HasMention) {
                    unreadImageView.setImageResource(R.drawable.ic_new_badge_mention);
                }
            }
        } catch (NullPointerException npe) {
            BaseLog.w(npe);
        } catch (Exception e) {
            BaseLog.w(e);
        }
    }

    @Override
    public void onTabSelected(Tab tab) {
        if (tabChangedListener != null) {
            // The tab position indexes mainTabs directly, relying on the pager pages being in the
            // same order.
            tabChangedListener.onTabChanged(mainTabs.get(tab.getPosition()));
        }
        // Analytics is logged on every selection, whether or not a listener is set.
        trackTabScreen(tab.getPosition());
    }

    private void trackTabScreen(int position) {
        MainTab mainTab = mainTabs.get(position);
        switch (mainTab) {
            case AllChannelList:
                AnalyticsHolder.logScreen(Screen.ChannelList);
                break;
            case FavoriteChannelList:
                AnalyticsHolder.logScreen(Screen.Favorite);
                break;
            case Setting:
                AnalyticsHolder.logScreen(Screen.Setting);
                break;
            case Organization:
                AnalyticsHolder.logScreen(Screen.Organization);
                break;
            default:
                break;
        }
    }

    @Override
    public void onTabUnselected(Tab tab) {
    }

    @Override
    public void onTabReselected(Tab tab) {
    }

    public interface TabChangedListener {
        void onTabChanged(MainTab mainTab);
    }

}
