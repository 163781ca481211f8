/*
 * Holds a list of Channel rows for the channel filter and binds each one either as a filter
 * placeholder row or as a full channel row. A tapped row publishes its channel id on a click
 * stream. setData replaces the whole list. onMemberStatusChanged finds the row of a direct
 * opponent and requests a partial rebind with a status payload, which the three-argument
 * onBindViewHolder handles by reading the member's current status from the repository.
 * getVisibleMemberIds reports the member ids behind a range of positions.
 */
package com.dorvitro.messenger.ui.filter.channel;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.messenger.domain.MemberRepository;
import com.dorvitro.messenger.entity.Channel;
import com.dorvitro.messenger.entity.ChannelType;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.entity.MemberStatus;
import com.dorvitro.messenger.ui.common.MemberSubscriber;
import com.dorvitro.messenger.ui.filter.FilterType;
import com.dorvitro.messenger.ui.filter.item.FilterViewHolder;
import com.dorvitro.messenger.ui.main.channelList.view.ChannelViewHolder;
import com.dorvitro.messenger.ui.main.channelList.view.ChannelViewHolderStyle;
import com.dorvitro.messenger.ui.main.channelList.view.NetworkErrorViewHolder;
import com.dorvitro.messenger.util.common.StringUtils;
import com.google.android.gms.common.util.CollectionUtils;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChannelListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MemberSubscriber.VisibleMemberProvider {

    /**
     * Passed into every ChannelViewHolder bind; the fragment supplies its search text here.
     */
    private String selectedId;
    private List<Channel> channels;
    /**
     * Compared with the bind position to set each row's selected state; setData resets it to -1,
     * which matches no position.
     */
    private int selectedPosition = -1;

    /**
     * Carries channel ids on taps; outside code reaches it only through getChannelClicks.
     */
    private PublishSubject<String> channelClickSubject = PublishSubject.create();
    /**
     * The same style set goes to view holder creation and to every bind.
     */
    private final Set<ChannelViewHolderStyle> viewHolderStyles = new HashSet<>();

    private final String myMemberId;
    private final MemberRepository memberRepository;

    public ChannelListAdapter2(String myMemberId, MemberRepository memberRepository) {
        // Every channel row shows hidden channels and leaves out the alarm icon and the unread
        // highlight.
        viewHolderStyles.add(ChannelViewHolderStyle.ShowHiddenChannel);
        viewHolderStyles.add(ChannelViewHolderStyle.HideAlarmIcon);
        viewHolderStyles.add(ChannelViewHolderStyle.HideUnreadHighlight);

        this.myMemberId = myMemberId;
        this.memberRepository = memberRepository;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setData(String selectedId, List<Channel> channels) {
        this.selectedId = selectedId;
        this.channels = channels;
        this.selectedPosition = -1;
        notifyDataSetChanged();
    }

    public void onMemberStatusChanged(Member member) {
        // Only a row whose opponent id matches is found; when getPositionOfMember returns -1, the
        // event is dropped.
        int position = getPositionOfMember(member.getId());
        if (position < 0) {
            return;
        }
        // The payload makes RecyclerView call the three-argument onBindViewHolder, which updates
        // only the status instead of binding the whole row again.
        notifyItemChanged(position, "PAYLOAD_MEMBER_STATUS_CHANGED");
    }

    public Observable<String> getChannelClicks() {
        // hide() exposes the subject only as an Observable, so subscribers can listen but cannot
        // push ids.
        return channelClickSubject.hide();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 1 is the placeholder type and 2 a real channel, both as set by getItemViewType; 3 builds
        // a network error row, and any other value returns null.
        if (viewType == 1) {
            return FilterViewHolder.create(parent);
        } else if (viewType == 2) {
            return ChannelViewHolder.create(parent, viewHolderStyles, memberRepository);

        } else if (viewType == 3) {
            return NetworkErrorViewHolder.create(parent);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The placeholder row binds as the channel filter type, and its tap emits the id without
        // the empty check that real rows apply.
        if (holder instanceof FilterViewHolder) {
            final Channel channel = channels.get(position);
            ((FilterViewHolder) holder).bindType(FilterType.CHANNEL);
            ((FilterViewHolder) holder).setClickListener(v -> onChannelClick(channel, v));

        } else if (holder instanceof ChannelViewHolder) {
            final Channel channel = channels.get(position);
            ChannelViewHolder viewHolder = (ChannelViewHolder) holder;

            viewHolder.bindChannel(channel, myMemberId, viewHolderStyles, selectedId);
            // Real channel rows emit only an id that StringUtils.isNotEmpty accepts.
            viewHolder.setOnItemClickListener(v -> onValidChannelClick(channel, v));
            viewHolder.setSelected(position == selectedPosition);
        }
    }

    private void onValidChannelClick(Channel channel, View view) {
        if (StringUtils.isNotEmpty(channel.getChannelId())) {
            channelClickSubject.onNext(channel.getChannelId());
        }
    }
    private void onChannelClick(Channel channel, View view) {
        channelClickSubject.onNext(channel.getChannelId());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full bind, and rows that are not ChannelViewHolders have
        // no partial update, so both cases go to super, which calls the two-argument
        // onBindViewHolder.
        if (payloads.isEmpty() || !(holder instanceof ChannelViewHolder)) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }

        Channel channel = channels.get(position);
        for (Object payload : payloads) {
            // One call may carry several merged payloads; each status payload reads the opponent
            // again from the repository, and a member missing there leaves the row unchanged.
            if (payload.equals("PAYLOAD_MEMBER_STATUS_CHANGED")) {
                Member member = memberRepository.getMember(channel.getOpponentMemberId());
                if (member != null) {
                    MemberStatus status = member.getStatus();
                    ((ChannelViewHolder) holder).setMemberStatus(status);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // The list is null before the first setData, so the count starts at 0.
        if (channels == null) {
            return 0;
        }
        return channels.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A channel whose id equals the channel filter's fake id is the placeholder row; every
        // other channel is a regular row.
        if (FilterType.CHANNEL.getFakeId().equals(channels.get(position).getChannelId())) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public Set<String> getVisibleMemberIds(int firstVisibleItem, int lastVisibleItem) {
        // A null list gives a count of 0, so any range then returns the empty set; a range that
        // runs past the last item is also rejected instead of being trimmed.
        if ((firstVisibleItem < 0 || lastVisibleItem >= getItemCount()) || channels == null) {
            return Collections.emptySet();
        }

        Set<String> members = new HashSet<>();
        // The range is inclusive: first 2, last 6 reads positions 2 to 6.
        for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
            Channel channel = channels.get(i);
            if (channel == null) {
                continue;
            }
            // Direct channels add their opponent id and group channels all their member ids; other
            // types add nothing, and the set merges duplicates. A direct channel with opponent a
            // and a group with members a and b give {a, b}.
            if (ChannelType.DIRECT.equals(channel.getType())) {
                members.add(channel.getOpponentMemberId());
            } else if (ChannelType.GROUP.equals(channel.getType())) {
                members.addAll(channel.getMembers());
            }
        }
        return members;
    }

    public boolean isEmpty() {
        return CollectionUtils.isEmpty(channels);
    }

    public int getPositionOfMember(String memberId) {
        // Returns -1 when there is no list, when StringUtils.isNotEmpty rejects the id, or when no
        // channel has this id as its opponent.
        if (channels == null || !StringUtils.isNotEmpty(memberId)) {
            return -1;
        }

        for (Channel channel : channels) {
            if (memberId.equals(channel.getOpponentMemberId())) {
                // indexOf looks the matched channel up again with equals to get its position.
                return channels.indexOf(channel);
            }
        }
        return -1;
    }
}
