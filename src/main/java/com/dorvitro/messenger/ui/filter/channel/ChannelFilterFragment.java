/*
 * Shows the channel list for the channel filter and returns the id of a tapped channel as the
 * result. initFragment builds a ChannelListAdapter2, sends its click stream to finishWithResult on
 * the main thread, and wires the list to a ScrollStateTracker and to a MemberSubscriber that is
 * added as a lifecycle observer. initViewModel feeds channel lists from the view model into
 * onChannelsChanged, which hands them to the adapter with the current search text and then updates
 * the no-result view. Member events from the base class are passed to the adapter, which redraws
 * only the status of the affected row.
 */
package com.dorvitro.messenger.ui.filter.channel;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.domain.MemberEvent;
import com.dorvitro.messenger.domain.MemberRepository;
import com.dorvitro.messenger.entity.Channel;
import com.dorvitro.messenger.ui.common.MemberSubscriber;
import com.dorvitro.messenger.ui.common.ScrollStateTracker;
import com.dorvitro.messenger.ui.filter.BaseFilterFragment;
import com.dorvitro.messenger.ui.filter.FilterType;
import com.dorvitro.repository.RepositoryHolder;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ChannelFilterFragment extends BaseFilterFragment {
    private ChannelListAdapter2 channelAdapter;
    /**
     * Fetched when the fragment object is constructed, before initFragment passes it to the
     * adapter.
     */
    private MemberRepository memberRepository = DataComponent.getMessengerMemberRepository();

    public static ChannelFilterFragment newInstance() {
        return new ChannelFilterFragment();
    }

    @Override
    protected FilterType getFilterType() {
        return FilterType.CHANNEL;
    }

    @Override
    protected void initFragment() {
        // The current tenant's member id is handed to the adapter, which passes it into every
        // channel row bind.
        String myMemberId = new RepositoryHolder().getTenantContext().getMemberId();
        channelAdapter = new ChannelListAdapter2(myMemberId, memberRepository);
        
        // Taps are delivered on the main thread before finishWithResult runs; errors on the stream
        // are only logged through BaseLog.w.
        channelAdapter.getChannelClicks()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::finishWithResult, BaseLog::w);
        
        recyclerView.setAdapter(channelAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(524288);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter serves as the VisibleMemberProvider, and the tracker supplies the scroll
        // state; MemberSubscriber combines the two to learn which members are on screen.
        ScrollStateTracker scrollStateTracker = new ScrollStateTracker(recyclerView);
        scrollStateTracker.setAdapter(channelAdapter);

        memberSubscriber = new MemberSubscriber(channelAdapter, scrollStateTracker);
        // Registering the subscriber as an observer ties its work to this fragment's lifecycle.
        getLifecycle().addObserver(memberSubscriber);
    }

    @Override
    protected void initViewModel() {
        super.initViewModel();
        // Each emitted list replaces the adapter contents as a whole.
        viewModel.getChannelsLiveData().observe(this, this::onChannelsChanged);
    }

    @Override
    protected Set<String> getExcludedIds() {
        // The channel filter excludes no ids.
        return Collections.emptySet();
    }

    @Override
    protected void onSearchReset() {
        // Runs after every data change, so the no-result view tracks whether the adapter holds any
        // channels, including when its list is null.
        setNoResultVisible(channelAdapter.isEmpty());
    }

    @Override
    protected void onMemberEvent(MemberEvent memberEvent) {
        channelAdapter.onMemberStatusChanged(memberEvent.getMember());
    }

    private void onChannelsChanged(List<Channel> channels) {
        // Updates are skipped while the fragment is being removed, so a screen that is going away
        // is not refreshed.
        if (isRemoving()) {
            return;
        }
        // The search text fills the adapter's selectedId argument, which each row receives when it
        // binds.
        channelAdapter.setData(getSearchText(), channels);
        onSearchReset();
    }

    @Override
    protected String getResultKey() {
        // The base class uses this key to return the chosen channel id.
        return "extra_selected_channel_id";
    }
}
