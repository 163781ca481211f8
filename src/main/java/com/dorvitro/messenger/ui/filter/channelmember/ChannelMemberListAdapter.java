/*
 * Adapter for a mixed list of Channel and Member objects in the channel-and-member filter. The
 * class of each item picks its row: channels bind through ChannelViewHolder and members through
 * MemberViewHolder. Taps go onto three subjects, exposed as hidden Observables, for channel ids,
 * members and member info. updateMember copies a new status into the matching Member in the list
 * and requests a payload rebind, which the three-argument onBindViewHolder turns into a
 * status-only update. getVisibleMemberIds turns a visible range of positions into the member ids
 * of those rows.
 */
package com.dorvitro.messenger.ui.filter.channelmember;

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
import com.dorvitro.messenger.ui.common.viewholder.MemberViewHolder;
import com.dorvitro.messenger.ui.common.viewholder.MemberViewHolderStyle;
import com.dorvitro.messenger.ui.filter.FilterType;
import com.dorvitro.messenger.ui.main.channelList.view.ChannelViewHolder;
import com.dorvitro.messenger.ui.main.channelList.view.ChannelViewHolderStyle;
import com.dorvitro.messenger.util.common.StringUtils;
import com.google.android.gms.common.util.CollectionUtils;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChannelMemberListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MemberSubscriber.VisibleMemberProvider {

    /**
     * The caller supplies both style sets and they are stored as given; bindMemberItem reads
     * memberStyles to decide which listeners to attach.
     */
    private final Set<ChannelViewHolderStyle> channelStyles;
    private final Set<MemberViewHolderStyle> memberStyles;

    private final String myMemberId;
    /**
     * Holds Channel and Member objects; it is null until setData, and a null list shows as empty.
     */
    private List<Object> items;
    /**
     * Passed into every row bind; member rows receive it as the keyword for bindWithKeyword.
     */
    private String selectedId;

    private final MemberRepository memberRepository;

    private final PublishSubject<Member> memberClickSubject = PublishSubject.create();
    private final PublishSubject<Member> memberInfoClickSubject = PublishSubject.create();
    private final PublishSubject<String> channelClickSubject = PublishSubject.create();

    public ChannelMemberListAdapter(String myMemberId, MemberRepository memberRepository,
                                    Set<MemberViewHolderStyle> memberStyles, Set<ChannelViewHolderStyle> channelStyles) {
        this.channelStyles = channelStyles;
        this.memberStyles = memberStyles;
        this.myMemberId = myMemberId;
        this.memberRepository = memberRepository;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setData(String selectedId, List<Object> items) {
        this.selectedId = selectedId;
        // Keeps the caller's list instance, and updateMember later changes the Member objects
        // inside it.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType gives 2 for a channel and 3 for anything else; any other value returns
        // null.
        if (viewType == 2) {
            return ChannelViewHolder.create(parent, channelStyles, memberRepository);

        } else if (viewType == 3) {
            return MemberViewHolder.create(parent, memberStyles);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ChannelViewHolder) {
            // Channel rows use the bind position, as member rows do.
            Object item = items.get(position);
            // Each bind helper ignores an item of the wrong class and leaves the holder untouched.
            bindChannelItem((ChannelViewHolder) holder, item);

        } else if (holder instanceof MemberViewHolder) {
            Object item = items.get(position);
            bindMemberItem((MemberViewHolder) holder, item);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 int position, @NonNull List<Object> payloads) {
        // A partial bind runs only for a member row whose position is in range and still holds a
        // Member; every other case goes to super, which does a full bind.
        if (payloads.isEmpty() || !(holder instanceof MemberViewHolder)
                || position < 0 || position >= items.size() || !(items.get(position) instanceof Member)) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }

        for (Object payload : payloads) {
            if (payload.equals("PAYLOAD_MEMBER_STATUS_CHANGED")) {
                // The status comes from the list item, which updateMember has already changed, not
                // from the repository.
                Member item = (Member) items.get(position);
                if (item != null) {
                    MemberStatus status = item.getStatus();
                    ((MemberViewHolder) holder).setStatus(status);
                }
            }
        }
    }

    private void bindChannelItem(ChannelViewHolder viewHolder, Object item) {
        // A mismatched item leaves the holder as it was.
        if (!(item instanceof Channel)) {
            return;
        }

        Channel channel = (Channel) item;
        viewHolder.bindChannel(channel, myMemberId, channelStyles, selectedId);
        // The listener is set again on every bind, so a recycled holder emits the channel now at
        // its position.
        viewHolder.setOnItemClickListener(v -> onChannelClick(channel, v));
    }

    private void bindMemberItem(MemberViewHolder viewHolder, Object item) {
        if (!(item instanceof Member)) {
            return;
        }

        Member member = (Member) item;
        // selectedId is used as the keyword for the member row.
        viewHolder.bindWithKeyword(member, selectedId);

        // Each listener is set only when its style is present in memberStyles.
        if (memberStyles.contains(MemberViewHolderStyle.ShowInfoIcon)) {
            viewHolder.setOnProfileClickListener(v -> onMemberInfoClick(member, v));
        }

        if (memberStyles.contains(MemberViewHolderStyle.Clickable)) {
            viewHolder.memberLayout.setOnClickListener(v -> onMemberClick(member, v));
        }
    }

    private void onMemberInfoClick(Member member, View view) {
        memberInfoClickSubject.onNext(member);
    }

    private void onMemberClick(Member member, View view) {
        memberClickSubject.onNext(member);
    }

    private void onChannelClick(Channel channel, View view) {
        // Only ids that StringUtils.isNotEmpty accepts are emitted.
        if (StringUtils.isNotEmpty(channel.getChannelId())) {
            channelClickSubject.onNext(channel.getChannelId());
        }
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Channels get type 2; Members and any other object get type 3.
        if (items.get(position) instanceof Channel) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * Scans from the end and stops at the last Member with the same id; for items [m1, channel, m1
     * again] it updates position 2. The new status is written into that object before the rebind
     * is requested, so the payload bind reads it.
     */
    public void updateMember(Member member) {
        if (items == null || member == null) {
            return;
        }
        int pos = -1;
        for (int i = items.size() - 1; i >= 0; i--) {
            Object item = items.get(i);
            if (item instanceof Member && ((Member) item).getId().equals(member.getId())) {

                pos = i;
                ((Member) item).setStatus(member.getStatus());
                break;
            }
        }
        if (pos >= 0) {
            // Nothing is notified when no member matches.
            notifyItemChanged(pos, "PAYLOAD_MEMBER_STATUS_CHANGED");
        }
    }

    @Override
    public Set<String> getVisibleMemberIds(int firstVisibleItem, int lastVisibleItem) {
        // If last is past the end, the result is empty rather than clamped. The loop covers first
        // up to and including last.
        if ((firstVisibleItem < 0 || lastVisibleItem >= getItemCount()) || items == null) {
            return Collections.emptySet();
        }

        Set<String> members = new HashSet<>();
        for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
            Object item = items.get(i);

            // Direct channels add their opponent, groups add all their members, and plain members
            // add their own id unless it equals the member filter's fake id; the set merges
            // repeats across rows.
            if (item instanceof Channel) {
                Channel channel = (Channel) item;
                if (ChannelType.DIRECT.equals(channel.getType())) {
                    members.add(channel.getOpponentMemberId());
                } else if (ChannelType.GROUP.equals(channel.getType())) {
                    members.addAll(channel.getMembers());
                }
            } else if (item instanceof Member) {
                Member member = (Member) item;
                if (!FilterType.MEMBER.getFakeId().equals(member.getId())) {
                    members.add(member.getId());
                }
            }
        }
        return members;
    }

    public boolean isEmpty() {
        // True for a null or empty list; the fragment uses it to show the no-result view.
        return CollectionUtils.isEmpty(items);
    }

    public Observable<Member> getMemberInfoClicks() {
        return memberInfoClickSubject.hide();
    }

    public Observable<Member> getMemberClicks() {
        return memberClickSubject.hide();
    }

    /**
     * Like the other two getters, this hides its subject so subscribers can only listen.
     */
    public Observable<String> getChannelClicks() {
        return channelClickSubject.hide();
    }
}
