/*
 * Shows channel members with an admin label and live status, built on MemberViewHolder. The member
 * list comes from the constructor and the role map from setMemberRoles. updateMemberRole triggers
 * a full rebind of one row. updateMemberStatus changes the Member object and rebinds with a
 * payload, so only the status view is refreshed. Taps on a row, taps on its delete area and long
 * presses reach the listeners through the holder's member id or adapter position. replaceMembers,
 * indexOfMember and getItemCount lock on the list itself.
 */
package com.dorvitro.messenger.ui.common.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.messenger.data.MemberStatusEntry;
import com.dorvitro.messenger.entity.ChannelMemberRole;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.entity.MemberStatus;
import com.dorvitro.messenger.ui.common.viewholder.MemberViewHolder;
import com.dorvitro.messenger.ui.common.viewholder.MemberViewHolderStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 채널에 소속된 멤버 리스트들을 보여준다.
 * <p>
 * MemberViewHolder를 사용하도록 설계되었다.
 */
public class MemberListAdapter extends RecyclerView.Adapter {

    /**
     * Row taps go to onMemberClick; delete-area taps go to requestMemberCheck. The Completable
     * from requestMemberCheck is observed on the main thread, and its completion and error are
     * both ignored.
     */
    public interface MemberActionListener {
        /**
         * 멤버가 클릭되었을때 호출된다.
         *
         * @param memberId 클릭된 멤버 id
         */
        void onMemberClick(String memberId);

        /**
         * 특정 멤버에 대한 처리를 얻어낸다.
         *
         * @param memberId 요청할 멤버 id
         */
        io.reactivex.Completable requestMemberCheck(String memberId);
    }

    /**
     * Receives the member id and its entry from memberRoles, which is null when no role was set
     * for that id.
     */
    public interface MemberLongClickListener {
        void onMemberLongClick(String memberId, ChannelMemberRole role);
    }

    protected final List<Member> members = new ArrayList<>();
    /**
     * Role per member id, read at bind time to decide whether the admin label is visible.
     */
    protected final Map<String, ChannelMemberRole> memberRoles = new HashMap<>();
    protected MemberActionListener actionListener;
    protected MemberLongClickListener longClickListener;
    private final Set<MemberViewHolderStyle> viewHolderStyles;

    private final String myMemberId;

    /**
     * replaceMembers copies the list without notifying. This is enough here because the new
     * adapter has no observers yet.
     */
    public MemberListAdapter(final List<Member> members, String myMemberId, Set<MemberViewHolderStyle> styles, MemberActionListener actionListener) {
        this.actionListener = actionListener;
        this.myMemberId = myMemberId;
        replaceMembers(members);
        this.viewHolderStyles = styles;
    }

    /**
     * Passes an empty style set, so ShowTopDivider is off and no row gets the top divider.
     */
    public MemberListAdapter(final List<Member> members, String myMemberId, MemberActionListener actionListener) {
        this(members, myMemberId, new HashSet<>(), actionListener);
    }

    /**
     * Copies the elements into the adapter's own list without notifying. Callers after
     * construction must send a notify call themselves.
     */
    protected void replaceMembers(List<Member> newMembers) {
        synchronized (this.members) {
            members.clear();
            members.addAll(newMembers);
        }
    }

    /**
     * Compares element by element in order with Member.isSame. A null list or a different size
     * gives false; two empty lists give true.
     */
    protected boolean isSameMemberList(List<Member> members) {
        if (members == null) return false;

        if (members.size() != this.members.size()) {
            return false;
        }

        for (int i = 0; i < members.size(); i++) {
            if (members.get(i).isSame(this.members.get(i)) == false)
                return false;
        }

        return true;
    }

    /**
     * 멤버들의 역할을 설정한다.
     */
    public void setMemberRoles(Map<String, ChannelMemberRole> roles) {
        // Replaces the whole map without notifying, so rows show the new roles only once they are
        // rebound.
        memberRoles.clear();
        memberRoles.putAll(roles);
    }

    /**
     * 특정 멤버의 역할을 변경한다.
     */
    public void updateMemberRole(String memberId, ChannelMemberRole role) {
        // The role is stored only for members present in the list. notifyItemChanged without a
        // payload reruns the full bind, which recomputes the admin label.
        int idx = indexOfMember(memberId);
        if (idx < 0 || idx >= members.size()) {
            return;
        }
        memberRoles.put(memberId, role);
        notifyItemChanged(idx);
    }

    public Map<String, ChannelMemberRole> getMemberRoles() {
        return new HashMap<>(memberRoles);
    }

    public void updateMemberStatus(final MemberStatusEntry memberStatusEntry) {
        // The Member in the list is mutated in place, then the status payload limits the rebind to
        // setStatus.
        int idx = indexOfMember(memberStatusEntry.getMemberId());
        if (idx < 0 || idx >= members.size()) {
            return;
        }
        members.get(idx).setStatus(memberStatusEntry.getMemberStatus());
        notifyItemChanged(idx, PAYLOAD_MEMBER_STATUS_CHANGED);
    }

    /**
     * Scans from the end, so with duplicate ids the last occurrence wins. Members with a null id
     * are skipped, and -1 means not found.
     */
    protected int indexOfMember(String memberId) {
        synchronized (this.members) {
            for (int i = members.size() - 1; i >= 0; i--) {
                Member member = members.get(i);
                if (member.getId() == null)
                    continue;

                if (member.getId().equals(memberId))
                    return i;
            }
            return -1;
        }
    }

    /***************************** RecyclerView Adapters ***********************************/

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {

        // Each listener reads the holder at click time rather than at creation, so it follows
        // whatever member the holder is currently bound to.
        MemberViewHolder holder = MemberViewHolder.create(parent, viewHolderStyles);

        holder.deleteLayout.setOnClickListener(v -> onItemClick(holder, v));
        holder.memberLayout.setOnClickListener(v -> notifyMemberClicked(holder, v));
        holder.memberLayout.setOnLongClickListener(v -> onItemLongClick(holder, v));

        return holder;
    }

    private void onItemClick(MemberViewHolder viewHolder, View view) {
        onMemberSelected(viewHolder);
    }

    private void notifyMemberClicked(MemberViewHolder viewHolder, View view) {
        if (actionListener != null) {
            actionListener.onMemberClick(viewHolder.memberId);
        }
    }

    /**
     * Returns true only when a listener handles the press; without a listener the long press is
     * left unconsumed.
     */
    private boolean onItemLongClick(MemberViewHolder viewHolder, View view) {
        if (longClickListener != null) {
            longClickListener.onMemberLongClick(viewHolder.memberId, memberRoles.get(viewHolder.memberId));
            return true;
        }

        return false;
    }

    /**
     * Uses the holder's current adapter position and ignores holders reporting NO_POSITION, which
     * are not tied to any item at that moment.
     */
    private void onMemberSelected(RecyclerView.ViewHolder holder) {
        if (actionListener == null)
            return;

        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION)
            return;
        Member member = members.get(position);

        actionListener.requestMemberCheck(member.getId())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(() -> { }, throwable -> { });
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        MemberViewHolder holder = (MemberViewHolder) viewHolder;
        boolean isShowFolderTopDivider = viewHolderStyles.contains(MemberViewHolderStyle.ShowTopDivider);
        Member member = members.get(position);
        // The divider goes only on the row isFirstItem accepts (position 0), and only when
        // ShowTopDivider was among the styles.
        holder.bindWithKeywordAndTopDivider(member, myMemberId, isFirstItem(position) && isShowFolderTopDivider);
        ChannelMemberRole role = memberRoles.get(member.getId());
        // ADMIN or CREATOR shows the label; any other role, or a missing one, hides it.
        holder.updateAdminLabelVisibility(ChannelMemberRole.ADMIN.equals(role) || ChannelMemberRole.CREATOR.equals(role));
    }

    /**
     * Marker passed by updateMemberStatus and matched here with equals.
     */
    private static final String PAYLOAD_MEMBER_STATUS_CHANGED = "PAYLOAD_MEMBER_STATUS_CHANGED";

    /**
     * The partial path runs only for a non-empty payload list, a MemberViewHolder and an in-range
     * position. Payloads other than the status marker change nothing on that path.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // View에 무엇을 그려야 할지에 대한 정보만 변경되었을 때 쓰이는 메소드
        if (payloads.isEmpty() == false && holder instanceof MemberViewHolder && (position >= 0 && position < members.size())) {
            for (Object payload : payloads) {
                if (payload.equals(PAYLOAD_MEMBER_STATUS_CHANGED)) {
                    Member member = members.get(position);
                    if (member != null) {
                        MemberStatus status = member.getStatus();
                        ((MemberViewHolder) holder).setStatus(status);
                    }
                }
            }
        } else {
            // View에 다시 그려야 된다는 정보가 아닐때는, onBindViewHolder(holder, position) 를 호출하여 다시 그린다.
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public int getItemCount() {
        // Reads the size under the same lock that replaceMembers holds while swapping contents.
        synchronized (members) {
            return members.size();
        }
    }

    /**
     * Overridable; onBindViewHolder uses it to choose the row that may show the top divider.
     */
    protected boolean isFirstItem(int position) {
        return position == 0;
    }
}
