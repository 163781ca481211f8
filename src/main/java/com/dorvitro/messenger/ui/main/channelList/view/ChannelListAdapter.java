package com.dorvitro.messenger.ui.main.channelList.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.messenger.domain.MemberRepository;
import com.dorvitro.messenger.entity.Channel;
import com.dorvitro.messenger.entity.ChannelType;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.ui.common.MemberSubscriber;
import com.dorvitro.messenger.util.config.NetworkUtil2;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists channels and reports taps and long presses as ChannelItemClickEvents. In Selectable style
 * a tap also marks the row as picked. With no channels while the network is down, one network
 * error row is shown instead.
 */
public class ChannelListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MemberSubscriber.VisibleMemberProvider {

    private static final int VIEW_TYPE_CHANNEL = 1;
    private static final int VIEW_TYPE_NETWORK_ERROR = 2;
    private static final String PAYLOAD_MEMBER_STATUS_CHANGED = "PAYLOAD_MEMBER_STATUS_CHANGED";

    /**
     * Each constant is one shared instance; its channel is the one of the latest event of that
     * kind, so subscribers read it when the event arrives.
     */
    public enum ChannelItemClickEvent {
        ACTION_CHANNEL_CLICKED, ACTION_CHANNEL_LONG_CLICKED;

        private Channel channel;

        public Channel getChannel() {
            return channel;
        }

        void setChannel(Channel channel) {
            this.channel = channel;
        }
    }

    private final Set<ChannelViewHolderStyle> styles;
    private final String myMemberId;
    private final MemberRepository memberRepository;
    private final List<Channel> channels = new ArrayList<>();
    private final PublishSubject<ChannelItemClickEvent> clickSubject = PublishSubject.create();
    private String selectedChannelId;
    private boolean loaded;

    /**
     * The context is the host screen's; rows inflate from their parent's.
     */
    public ChannelListAdapter(Context context, Set<ChannelViewHolderStyle> styles, String myMemberId, MemberRepository memberRepository) {
        this.styles = styles;
        this.myMemberId = myMemberId;
        this.memberRepository = memberRepository;
    }

    public Observable<ChannelItemClickEvent> getClickEvents() {
        return clickSubject.hide();
    }

    /**
     * Replaces the whole list. The pick is kept only if its channel is still listed.
     */
    public void setChannels(List<Channel> channelList) {
        channels.clear();
        if (channelList != null) {
            channels.addAll(channelList);
        }
        if (indexOf(selectedChannelId) < 0) {
            selectedChannelId = null;
        }
        loaded = true;
        notifyDataSetChanged();
    }

    public void clear() {
        channels.clear();
        selectedChannelId = null;
        notifyDataSetChanged();
    }

    /**
     * Replaces the channel with the same id and returns its position, or -1 if it is not listed.
     * The caller notifies the change.
     */
    public int updateChannel(Channel channel) {
        int position = indexOf(channel.getChannelId());
        if (position >= 0) {
            channels.set(position, channel);
        }
        return position;
    }

    /**
     * Removes the channel with the same id and returns where it was, or -1 if it is not listed.
     * The caller notifies the removal; when the network error row takes the last channel's place,
     * the whole list is redrawn here as well.
     */
    public int removeChannel(Channel channel) {
        int position = indexOf(channel.getChannelId());
        if (position >= 0) {
            channels.remove(position);
            if (showsNetworkError()) {
                notifyDataSetChanged();
            }
        }
        return position;
    }

    /**
     * Redraws only the status icon of the direct channels with this member.
     */
    public void onMemberStatusChanged(Member member) {
        for (int i = 0; i < channels.size(); i++) {
            Channel channel = channels.get(i);
            if (ChannelType.DIRECT.equals(channel.getType()) && member.getId() != null
                    && member.getId().equals(channel.getOpponentMemberId())) {
                notifyItemChanged(i, PAYLOAD_MEMBER_STATUS_CHANGED);
            }
        }
    }

    private int indexOf(String channelId) {
        if (channelId == null) {
            return -1;
        }
        for (int i = 0; i < channels.size(); i++) {
            if (channelId.equals(channels.get(i).getChannelId())) {
                return i;
            }
        }
        return -1;
    }

    private boolean showsNetworkError() {
        return loaded && channels.isEmpty() && !NetworkUtil2.isNetworkConnected();
    }

    @Override
    public int getItemViewType(int position) {
        return showsNetworkError() ? VIEW_TYPE_NETWORK_ERROR : VIEW_TYPE_CHANNEL;
    }

    @Override
    public int getItemCount() {
        return showsNetworkError() ? 1 : channels.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_NETWORK_ERROR) {
            return NetworkErrorViewHolder.create(parent);
        }
        return ChannelViewHolder.create(parent, styles, memberRepository);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof ChannelViewHolder)) {
            return;
        }
        Channel channel = channels.get(position);
        ChannelViewHolder viewHolder = (ChannelViewHolder) holder;
        viewHolder.bindChannel(channel, myMemberId, styles, selectedChannelId);
        viewHolder.setOnItemClickListener(v -> onChannelClick(channel));
        viewHolder.itemView.setOnLongClickListener(v -> onChannelLongClick(channel));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty() || !(holder instanceof ChannelViewHolder)) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }
        Channel channel = channels.get(position);
        if (payloads.contains(PAYLOAD_MEMBER_STATUS_CHANGED)) {
            Member member = memberRepository.getMember(channel.getOpponentMemberId());
            if (member != null) {
                ((ChannelViewHolder) holder).setMemberStatus(member.getStatus());
            }
        }
    }

    private void onChannelClick(Channel channel) {
        if (styles.contains(ChannelViewHolderStyle.Selectable)) {
            int previous = indexOf(selectedChannelId);
            selectedChannelId = channel.getChannelId();
            if (previous >= 0) {
                notifyItemChanged(previous);
            }
            notifyItemChanged(indexOf(selectedChannelId));
        }
        ChannelItemClickEvent event = ChannelItemClickEvent.ACTION_CHANNEL_CLICKED;
        event.setChannel(channel);
        clickSubject.onNext(event);
    }

    private boolean onChannelLongClick(Channel channel) {
        ChannelItemClickEvent event = ChannelItemClickEvent.ACTION_CHANNEL_LONG_CLICKED;
        event.setChannel(channel);
        clickSubject.onNext(event);
        return true;
    }

    /**
     * first and last are both inclusive; an out-of-range pair gives an empty set.
     */
    @Override
    public Set<String> getVisibleMemberIds(int firstVisiblePosition, int lastVisiblePosition) {
        if (firstVisiblePosition < 0 || lastVisiblePosition >= channels.size()) {
            return Collections.emptySet();
        }
        Set<String> memberIds = new HashSet<>();
        for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
            Channel channel = channels.get(i);
            if (ChannelType.DIRECT.equals(channel.getType()) && channel.getOpponentMemberId() != null) {
                memberIds.add(channel.getOpponentMemberId());
            }
        }
        return memberIds;
    }
}
