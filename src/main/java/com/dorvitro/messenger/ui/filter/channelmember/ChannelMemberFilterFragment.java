/*
 * Lists channels and members as targets for forwarding a message, and sends the chosen id back
 * through a shared view model. The ForwardMessage travels in the fragment arguments: newInstance
 * stores it and getForwardMessage reads it back. initFragment builds a ChannelMemberListAdapter
 * and subscribes to its three click streams; channel taps and member taps both end in
 * finishWithResult with an id, and info taps open a profile. finishWithResult writes the chosen id
 * into the message log and posts the message to the activity-scoped ChannelViewModel. When a
 * message is being forwarded, archived channels are removed from the result lists.
 */
package com.dorvitro.messenger.ui.filter.channelmember;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.domain.MemberEvent;
import com.dorvitro.messenger.entity.Channel;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.ui.channel.ChannelActions;
import com.dorvitro.messenger.ui.channel.ChannelViewModel;
import com.dorvitro.messenger.ui.channel.ForwardMessage;
import com.dorvitro.messenger.ui.common.MemberSubscriber;
import com.dorvitro.messenger.ui.common.ScrollStateTracker;
import com.dorvitro.messenger.ui.common.viewholder.MemberViewHolderStyle;
import com.dorvitro.messenger.ui.filter.BaseFilterFragment;
import com.dorvitro.messenger.ui.filter.FilterType;
import com.dorvitro.messenger.ui.main.channelList.view.ChannelViewHolderStyle;
import com.dorvitro.messenger.ui.profile.ProfileActivity;
import com.dorvitro.repository.RepositoryHolder;
import com.google.android.gms.common.util.CollectionUtils;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ChannelMemberFilterFragment extends BaseFilterFragment {

    /**
     * Obtained from the activity-scoped provider in initViewModel; it stays null when there is no
     * activity or no arguments, and finishWithResult then does nothing.
     */
    private ChannelActions forwardViewModel;

    private ChannelMemberListAdapter memberAdapter;

    public static ChannelMemberFilterFragment newInstance(ForwardMessage forwardMessage) {
        Bundle args = new Bundle();
        // getForwardMessage reads the message back with this same key.
        args.putParcelable("com.dorvitro.messenger.extra.forwardMessage", forwardMessage);

        ChannelMemberFilterFragment fragment = new ChannelMemberFilterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected FilterType getFilterType() {
        return FilterType.CHANNEL_MEMBER;
    }

    @Override
    protected void initFragment() {
        // Member rows show an info icon and are clickable; the adapter checks each flag before it
        // attaches the matching listener.
        Set<MemberViewHolderStyle> memberStyles = new HashSet<>();
        memberStyles.add(MemberViewHolderStyle.ShowInfoIcon);
        memberStyles.add(MemberViewHolderStyle.Clickable);

        Set<ChannelViewHolderStyle> channelStyles = new HashSet<>();
        channelStyles.add(ChannelViewHolderStyle.ShowHiddenChannel);
        channelStyles.add(ChannelViewHolderStyle.HideAlarmIcon);
        channelStyles.add(ChannelViewHolderStyle.HideUnreadHighlight);

        String myMemberId = new RepositoryHolder().getTenantContext().getMemberId();

        memberAdapter = new ChannelMemberListAdapter(myMemberId, DataComponent.getMessengerMemberRepository(), memberStyles, channelStyles);
        // Channel taps emit the channel id and go to finishWithResult on the main thread.
        memberAdapter.getChannelClicks()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::finishWithResult, BaseLog::w);

        // No observeOn is applied here, so the member arrives on the thread that fired the click;
        // only its id is passed on.
        memberAdapter.getMemberClicks()
                .subscribe(this::onMemberSelected, BaseLog::w);

        // throttleFirst keeps the first info tap and drops any others within the next 200 ms, so
        // two taps 50 ms apart open one profile.
        memberAdapter.getMemberInfoClicks()
                .throttleFirst(200, TimeUnit.MILLISECONDS)
                .subscribe(this::openProfile, BaseLog::w);

        recyclerView.setAdapter(memberAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(524288);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is both the tracker's adapter and the subscriber's VisibleMemberProvider, so
        // status watching follows the visible rows.
        ScrollStateTracker tracker = new ScrollStateTracker(recyclerView);

        tracker.setAdapter(memberAdapter);

        memberSubscriber = new MemberSubscriber(memberAdapter, tracker);
        getLifecycle().addObserver(memberSubscriber);
    }

    private void onMemberSelected(Member member) {
        finishWithResult(member.getId());
    }

    @Override
    protected void initViewModel() {
        super.initViewModel();

        // Scoping to the activity lets other fragments of that activity observe the forwarded
        // message; without arguments the field stays null.
        if (getActivity() != null && getArguments() != null) {
            forwardViewModel = ViewModelProviders.of(getActivity()).get(ChannelViewModel.class);
        }

        // Results mix Channel and Member objects, and the adapter picks a row type for each item.
        viewModel.getResultsLiveData().observe(this, this::onItemsChanged);
    }

    @Override
    protected void onMemberEvent(MemberEvent memberEvent) {
        memberAdapter.updateMember(memberEvent.getMember());
    }

    private void onItemsChanged(List<Object> objectList) {
        if (isRemoving()) {
            return;
        }

        // Archived channels are dropped only while a message is being forwarded and the list has
        // items; filterArchived edits the given list in place.
        if (getForwardMessage() == null || CollectionUtils.isEmpty(objectList)) {
            memberAdapter.setData(getSearchText(), objectList);
        } else {
            memberAdapter.setData(getSearchText(), filterArchived(objectList));
        }
        onSearchReset();
    }

    private void openProfile(Member member) {
        ProfileActivity.start(getActivity(), member.getId());
    }

    @Override
    protected void cancelAndFinish() {
        if (getActivity() != null) {
            // Cancelling goes back through the activity's back handling instead of finishing with
            // a result.
            getActivity().onBackPressed();
        }
    }

    @Override
    protected void finishWithResult(String channelId) {
        ForwardMessage message = getForwardMessage();

        if (forwardViewModel != null && message != null) {
            message.getLog().setToChannelId(channelId);
            forwardViewModel.getForwardMessage().setValue(message);
        }
    }

    @Override
    protected Set<String> getExcludedIds() {
        // The set holds the current member, the forwarded message's source channel, and the id
        // that resolveChannelId derives from that channel.
        String myMemberId = new RepositoryHolder().getTenantContext().getMemberId();

        Set<String> set = new HashSet<>();

        set.add(myMemberId);

        ForwardMessage message = getForwardMessage();
        if (message != null && message.getLog() != null) {
            String channelId = message.getLog().getChannelId();
            set.add(channelId);
            // resolveChannelId reads forwardViewModel, so this line relies on initViewModel having
            // set it whenever a message with a log is present.
            set.add(resolveChannelId(channelId));
        }

        return set;
    }

    private String resolveChannelId(String channelId) {
        return this.forwardViewModel.getMessageLink(channelId);
    }

    private ForwardMessage getForwardMessage() {
        // Returns null when the arguments, the key or its value are missing; otherwise it reads
        // the parcelable again.
        if (getArguments() == null || !getArguments().containsKey("com.dorvitro.messenger.extra.forwardMessage")
                || getArguments().getParcelable("com.dorvitro.messenger.extra.forwardMessage") == null) {
            return null;
        }
        return getArguments().getParcelable("com.dorvitro.messenger.extra.forwardMessage");
    }

    @Override
    protected void onSearchReset() {
        setNoResultVisible(memberAdapter.isEmpty());
    }

    private List<Object> filterArchived(List<Object> list) {
        // Removing through the iterator allows the list to change during the walk; members and
        // unarchived channels stay. For [memberA, archivedChannel, channelB] the result is
        // [memberA, channelB].
        Iterator<Object> iterator = list.iterator();

        while (iterator.hasNext()) {
            Object item = iterator.next();

            if (item instanceof Channel && (((Channel) item).isArchived())) {
                iterator.remove();
            }
        }
        return list;
    }

    @Override
    protected String getResultKey() {
        // The base class uses this key for the result.
        return "extra_selected_channel_id";
    }
}
