/*
 * Shows the header row of the member list: the member count and an invite action. create inflates
 * the header layout without attaching it to the parent, which RecyclerView requires for item
 * views. The constructor wires the given click listener to the invite area once. updateHeader then
 * refreshes the count and shows or hides the invite area on each bind.
 */
package com.dorvitro.messenger.ui.channel.setting.member.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.messenger.R;

public class MemberHeaderViewHolder extends RecyclerView.ViewHolder {
    private TextView memberCountView;

    private View inviteLayout;

    public static MemberHeaderViewHolder create(ViewGroup parent, View.OnClickListener inviteListener) {
        return new MemberHeaderViewHolder(
            LayoutInflater.from(parent.getContext()).inflate(
                R.layout.layout_member_setting_header_view_holder,
                parent,
                false
                ),
            inviteListener
        );
    }

    public MemberHeaderViewHolder(View itemView, View.OnClickListener inviteListener) {
        super(itemView);

        memberCountView = itemView.findViewById(R.id.member_count);
        inviteLayout = itemView.findViewById(R.id.action_invite_layout);
        // The listener is set once here and is not changed by updateHeader, so every bind reuses
        // it.
        inviteLayout.setOnClickListener(inviteListener);
    }

    public void updateHeader(int memberCount, boolean canAdd){
        memberCountView.setText(String.valueOf(memberCount));
        // GONE instead of INVISIBLE, so the header shrinks when adding members is not allowed.
        inviteLayout.setVisibility(canAdd ? View.VISIBLE : View.GONE);
    }
}
