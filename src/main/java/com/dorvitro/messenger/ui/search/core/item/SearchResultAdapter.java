/*
 * Adapts the combined search results, where headings, private channels and member rows share one
 * list, to a RecyclerView without pagination. getItemViewType takes each row's type from its
 * SearchItem, so types 1 to 4 are created and bound here while the placeholder types fall through
 * to SearchBaseAdapter. Clicks become SearchEvents on the inherited subject. updateMemberStatus
 * and the payload form of onBindViewHolder refresh only the status of member rows, and
 * getVisibleMemberIds tells the member subscriber which member ids are on screen.
 */
package com.dorvitro.messenger.ui.search.core.item;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.data.view.ViewSearchPrivateChannel;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.ui.common.MemberSubscriber;
import com.dorvitro.messenger.ui.common.viewholder.MemberViewHolder;
import com.dorvitro.messenger.ui.common.viewholder.MemberViewHolderStyle;
import com.dorvitro.messenger.ui.search.core.SearchBaseAdapter;
import com.dorvitro.messenger.ui.search.core.SearchEvent;
import com.dorvitro.messenger.ui.search.core.holder.GroupViewHolder;
import com.dorvitro.messenger.ui.search.core.holder.PrivateChannelViewHolder;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchResultAdapter extends SearchBaseAdapter<SearchItem> implements MemberSubscriber.VisibleMemberProvider {

    private final String myMemberId;
    /**
     * Every member holder is created with the same two styles, clickable and with an info icon.
     */
    private final Set<MemberViewHolderStyle> viewHolderStyles = new HashSet<>();

    public SearchResultAdapter(String myMemberId) {
        // Pagination is off, so hasMore stays false and no scroll listener is installed.
        super(false, R.string.search_channel_member_description);

        this.myMemberId = myMemberId;

        viewHolderStyles.add(MemberViewHolderStyle.Clickable);
        viewHolderStyles.add(MemberViewHolderStyle.ShowInfoIcon);
    }

    @Override
    public void setResults(String query, List<SearchItem> items) {

        // Keeps the caller's list reference without calling super; notifyDataSetChanged then
        // rebinds every row.
        this.query = query;
        this.items = items;

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        if (viewType == 1) {
            holder = GroupViewHolder.create(parent);

        } else if (viewType == 2) {
            holder = PrivateChannelViewHolder.create(parent, myMemberId);

        } else if (viewType == 3 || viewType == 4) {
            // Types 3 and 4 share the member holder and differ only in what a tap emits.
            holder = MemberViewHolder.create(parent, viewHolderStyles);

        } else {
            // Placeholder types 0 and -1 are created by the base class.
            holder = super.onCreateViewHolder(parent, viewType);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // A null list, or a position at or past the end of a non-empty list, goes to the base
        // bind. For an empty list position 0 passes this check, getItemViewType returns -1, and
        // the last else branch delegates instead.
        if (items == null || position < 0 || (position >= items.size() && !items.isEmpty())) {
            super.onBindViewHolder(holder, position);
            return;
        }

        int viewType = getItemViewType(position);

        if (viewType == 1) {

            SearchItem searchItem = items.get(position);
            int titleResId = searchItem.getTitleResId();

            GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
            groupViewHolder.bind(titleResId, searchItem.getCount());

        } else if (viewType == 2) {

            ViewSearchPrivateChannel privateChannel = items.get(position).getPrivateChannel();
            PrivateChannelViewHolder channelViewHolder = (PrivateChannelViewHolder) holder;

            // The query is passed with a click listener that emits ACTION_PRIVATE_CHANNEL carrying
            // this channel's id.
            channelViewHolder.bind(privateChannel, query, view -> onPrivateChannelClick(privateChannel, view));

        } else if (viewType == 3 ||
                viewType == 4) {

            SearchItem memberItem = items.get(position);

            if (memberItem == null) {
                ((PrivateChannelViewHolder) holder).clearView();
                return;
            }

            Member member = memberItem.getMember();

            MemberViewHolder memberHolder = (MemberViewHolder) holder;
            memberHolder.bindWithKeyword(member, query);
            memberHolder.setMe(member.getId().equals(myMemberId));

            // A tap on the row goes through onItemClick, which chooses the event by row type,
            // while a tap on the profile emits ACTION_MEMBER_INFO.
            memberHolder.memberLayout.setOnClickListener(createItemClickListener(memberItem));
            memberHolder.setOnProfileClickListener(view -> onMemberClick(member, view));

        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    private void onPrivateChannelClick(ViewSearchPrivateChannel privateChannel, View view) {
        eventSubject.onNext(SearchEvent.ACTION_PRIVATE_CHANNEL.setChannelId(privateChannel.getChannelId()));
    }

    private void onMemberClick(Member member, View view) {
        eventSubject.onNext(SearchEvent.ACTION_MEMBER_INFO.setMemberId(member.getId()));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {

        // Only a member row with its item present and at least one payload takes the partial path;
        // the super call used otherwise ends in the full two-argument bind on
        // RecyclerView.Adapter.
        if (items == null ||
                position >= items.size() ||
                items.get(position) == null ||
                items.get(position).getMember() == null ||
                payloads.isEmpty() ||
                !(holder instanceof MemberViewHolder)) {

            super.onBindViewHolder(holder, position, payloads);
            return;
        }

        SearchItem searchItem = items.get(position);
        for (Object payload : payloads) {
            // The first status payload updates only the status and returns; payloads without it
            // fall through to a full bind.
            if (payload.equals("PAYLOAD_MEMBER_STATUS_CHANGED")) {
                ((MemberViewHolder) holder).setStatus(searchItem.getMember().getStatus());
                return;
            }
        }

        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    protected void finishLoading(List<SearchItem> items) {
        // DO Nothing
    }

    @Override
    public int getItemViewType(int position) {

        // Non-empty lists take the type from the item; since hasMore stays false, getItemCount
        // equals items.size() and the base type 99 never comes up.
        if (items == null || items.isEmpty()) {
            return super.getItemViewType(position);
        }

        return items.get(position).getType();
    }

    public void updateMemberStatus(Member member) {

        if (items == null || member == null) {
            return;
        }

        // Each row is checked, so a member shown in more than one row gets a status payload in
        // each.
        for (int i = items.size() - 1; i >= 0; i--) {
            SearchItem item = items.get(i);

            String memberId = null;
            // Only types 3 and 4 carry a member; heading and private-channel rows keep memberId
            // null and are skipped.
            if (item.getType() == 4 ||
                    item.getType() == 3) {

                memberId = item.getMember().getId();
            }

            if (!TextUtils.isEmpty(memberId) && memberId != null && memberId.equals(member.getId())) {
                notifyItemChanged(i, "PAYLOAD_MEMBER_STATUS_CHANGED");
            }
        }
    }

    /**
     * start and end are both inclusive, and the progress row past the items is skipped. An end at
     * or past getItemCount gives an empty set.
     */
    @Override
    public Set<String> getVisibleMemberIds(int start, int end) {
        if (start < 0 || end >= getItemCount() || items == null) {
            return Collections.emptySet();
        }

        Set<String> visibleMemberIds = new HashSet<>();
        for (int index = start; index <= end && index < items.size(); index++) {
            int viewType = getItemViewType(index);
            SearchItem item = items.get(index);

            switch (viewType) {
                case 2:
                    ViewSearchPrivateChannel channel = item.getPrivateChannel();
                    // A titled private channel adds no ids; an untitled one adds every id from
                    // getMembers.
                    if (TextUtils.isEmpty(channel.getTitle())) {
                        visibleMemberIds.addAll(channel.getMembers());
                    }
                    break;

                case 3:
                case 4:
                    visibleMemberIds.add(item.getMember().getId());
                    break;
            }
        }

        return visibleMemberIds;
    }

    private View.OnClickListener createItemClickListener(@NonNull SearchItem item) {
        // Captures the item so the listener acts on the row it was bound with.
        return view -> onItemClick(item, view);
    }

    private void onItemClick(@NonNull SearchItem searchItem, View view) {

        // Type 4 items carry no channel id, so a tap requests a new direct channel with the member
        // id; type 3 opens the channel stored on the item. Other types emit nothing.
        if (4 == searchItem.getType()) {
            eventSubject.onNext(SearchEvent.ACTION_CREATE_DIRECT_CHANNEL
                    .setMemberId(searchItem.getMember().getId())
            );

        } else if (3 == searchItem.getType()) {
            eventSubject.onNext(SearchEvent.ACTION_PRIVATE_CHANNEL
                    .setChannelId(searchItem.getChannelId())
            );
        }
    }
}
