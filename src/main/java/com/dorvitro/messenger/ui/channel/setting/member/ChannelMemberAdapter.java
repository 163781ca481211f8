/*
 * Shows a channel's members in a RecyclerView with a header row at position 0 that shows the
 * member count and an editable flag. replaceMembers puts a blank Member at index 0, so each
 * adapter position indexes straight into members. View type 0 gets the header holder, and type 1
 * defers to MemberListAdapter for both creation and binding.
 */
package com.dorvitro.messenger.ui.channel.setting.member;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.ui.channel.setting.member.viewholder.MemberHeaderViewHolder;
import com.dorvitro.messenger.ui.common.adapter.MemberListAdapter;
import com.dorvitro.messenger.ui.common.viewholder.MemberViewHolderStyle;

import java.util.List;
import java.util.Set;

/**
 * Channel member list adapter
 */
public class ChannelMemberAdapter extends MemberListAdapter {
    /**
     * Only the header uses this flag, so setEditable refreshes row 0 alone.
     */
    private boolean editable;
    /**
     * Handed to the header view holder when it is created, not to member rows.
     */
    private View.OnClickListener clickListener;

    public ChannelMemberAdapter(List<Member> members, String memberId, Set<MemberViewHolderStyle> member, MemberActionListener memberActionListener,
                                View.OnClickListener clickListener, boolean editable) {
        super(members, memberId, member, memberActionListener);
        this.clickListener = clickListener;
        this.editable = editable;
    }

    @Override
    protected void replaceMembers(List<Member> members) {
        // Locking on the list means code that also synchronizes on members cannot see it half
        // cleared.
        synchronized (this.members) {
            this.members.clear();
            // Placeholder entry for the header row
            this.members.add(new Member());
            // With three members the list holds four entries, and positions 1 to 3 map to
            // members.get(1) to members.get(3).
            this.members.addAll(members);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return super.onCreateViewHolder(parent, viewType);
            case 0:
            // Any view type other than 1 falls back to the header holder.
            default:
                return MemberHeaderViewHolder.create(parent, clickListener);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 1) {
            super.onBindViewHolder(holder, position);
        } else {
            MemberHeaderViewHolder headerViewHolder = (MemberHeaderViewHolder) holder;
            // Subtracts the placeholder, so four entries show a count of 3.
            headerViewHolder.updateHeader(members.size() - 1, editable);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }

        return 1;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        notifyItemChanged(0);
    }

    @Override
    protected boolean isFirstItem(int position) {
        // Position 1 is the first real member because the header takes position 0.
        return position == 1;
    }
}
