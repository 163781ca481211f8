/*
 * Keeps websocket member subscriptions in step with the rows visible in a scrolling list. Whenever
 * the tracker reports an idle scroll state, it unsubscribes the previously visible member ids,
 * subscribes the new visible set and remembers it. unsubscribeCurrentVisibleMembers, bound to
 * ON_DESTROY, stops observing, unsubscribes the remembered ids and detaches the list adapter.
 */
package com.dorvitro.messenger.ui.common;

import android.widget.AbsListView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;

import com.dorvitro.messenger.data.websocket.WebSocketComponent;
import com.dorvitro.messenger.data.websocket.interfaces.MemberSubscriberInterface;

import java.util.HashSet;
import java.util.Set;

public class MemberSubscriber implements LifecycleObserver {

    public interface VisibleMemberProvider {
        Set<String> getVisibleMemberIds(int firstVisiblePosition, int lastVisiblePosition);
    }

    private final VisibleMemberProvider rangeProvider;
    private final ScrollStateTracker memberList;
    private final Set<String> subscribedMemberIds;
    /**
     * Held in a field so the same reference can be removed later, since observeForever is never
     * removed automatically.
     */
    private final Observer<ScrollStateTracker.ScrollInfo> scrollObserver = this::onScrollChanged;

    public MemberSubscriber(VisibleMemberProvider rangeProvider, ScrollStateTracker memberList) {
        this.rangeProvider = rangeProvider;
        this.memberList = memberList;
        this.subscribedMemberIds = new HashSet<>();

        memberList.getScrollInfo().observeForever(scrollObserver);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void unsubscribeCurrentVisibleMembers() {
        memberList.getScrollInfo().removeObserver(scrollObserver);
        if (!subscribedMemberIds.isEmpty()) {
            MemberSubscriberInterface memberSubscriberInterface = WebSocketComponent.getActiveMemberSubscriber();
            if (memberSubscriberInterface != null) {
                // A copy is sent because the remembered set is cleared right after.
                memberSubscriberInterface.unsubscribeMembers(new HashSet<>(subscribedMemberIds));
            }
            subscribedMemberIds.clear();
        }

        memberList.setAdapter(null);
    }

    private void onScrollChanged(ScrollStateTracker.ScrollInfo scrollInfo) {
        // Ignoring non-idle states means subscriptions change only once scrolling stops.
        if (scrollInfo.scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            return ;
        }

        Set<String> currentVisibleMemberIds = rangeProvider.getVisibleMemberIds(scrollInfo.firstVisiblePosition, scrollInfo.lastVisiblePosition);
        MemberSubscriberInterface memberSubscriberInterface = WebSocketComponent.getActiveMemberSubscriber();

        if (memberSubscriberInterface != null && !subscribedMemberIds.isEmpty()) {
            memberSubscriberInterface.unsubscribeMembers(new HashSet<>(subscribedMemberIds));
        }

        if (memberSubscriberInterface != null && !currentVisibleMemberIds.isEmpty()) {
            memberSubscriberInterface.subscribeMembers(currentVisibleMemberIds);
        }

        // The remembered set is replaced even when no active subscriber exists, so it always
        // reflects the last visible range.
        subscribedMemberIds.clear();
        subscribedMemberIds.addAll(currentVisibleMemberIds);
    }
}
