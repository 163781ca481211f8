/*
 * Lists members for the member filter. The entry whose id equals the member filter type's fake id
 * is shown as a header row, and every other entry as a member row. Row clicks and profile-icon
 * clicks go into two subjects exposed as observables, and the style set decides which of them can
 * fire. updateMembers replaces the whole list, while updateMember copies only a status into the
 * matching entry. It then asks for a partial rebind with a status payload, which the payload
 * overload applies without rebinding the rest of the row.
 */
package com.dorvitro.messenger.ui.filter.member;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.entity.MemberStatus;
import com.dorvitro.messenger.ui.common.MemberSubscriber;
import com.dorvitro.messenger.ui.common.viewholder.MemberViewHolder;
import com.dorvitro.messenger.ui.common.viewholder.MemberViewHolderStyle;
import com.dorvitro.messenger.ui.filter.FilterType;
import com.dorvitro.messenger.ui.filter.item.FilterViewHolder;
import com.google.android.gms.common.util.CollectionUtils;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MemberSubscriber.VisibleMemberProvider {
    /**
     * Exposed through hide(), so subscribers can observe clicks but cannot push events into the
     * subject.
     */
    private PublishSubject<Member> infoClicks = PublishSubject.create();
    private PublishSubject<Member> itemClicks = PublishSubject.create();

    private List<Member> members;
    /**
     * Passed to each member row as its keyword; the fragment supplies the current search text
     * here.
     */
    private String selectedMemberId;
    private final Set<MemberViewHolderStyle> styles;

    public Observable<Member> getInfoClicks() {
        return infoClicks.hide();
    }

    public Observable<Member> getItemClicks() {
        return itemClicks.hide();
    }

    public MemberAdapter(Set<MemberViewHolderStyle> styles) {
        this.styles = styles;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // 3: 멤버 항목, 2: 필터 상단 항목
        if (3 == viewType) {
            return MemberViewHolder.create(viewGroup, styles);
        } else if (2 == viewType) {
            return FilterViewHolder.create(viewGroup);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int adapterPos) {
        if (viewHolder instanceof MemberViewHolder) {
            Member member = members.get(adapterPos);
            bindMember((MemberViewHolder) viewHolder, member);
        } else if (viewHolder instanceof FilterViewHolder) {
            // The header row also captures its Member entry, so a tap emits it on itemClicks, the
            // same stream as member-row clicks, and subscribers receive the fake-id entry.
            Member member = members.get(adapterPos);
            FilterViewHolder filterViewHolder = (FilterViewHolder) viewHolder;
            filterViewHolder.bindType(FilterType.MEMBER);
            filterViewHolder.setClickListener(v -> emitItemClick(member, v));
        }
    }

    private void emitItemClick(Member member, View v) {
        itemClicks.onNext(member);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Falls back to a full bind when there is no payload, when the holder is a header row, or
        // when the position is outside the list, such as a stale position after the list was
        // replaced.
        if (payloads.isEmpty() || !(holder instanceof MemberViewHolder) || position < 0 || position >= members.size()) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }

        for (Object payloadObj : payloads) {
            // Only the status payload is handled; any other payload object is ignored and the row
            // is left unchanged.
            if (payloadObj.equals("PAYLOAD_MEMBER_STATUS_CHANGED")) {
                Member member = members.get(position);
                if (member != null) {
                    MemberStatus status = member.getStatus();
                    ((MemberViewHolder) holder).setStatus(status);
                }
            }
        }
    }

    private void bindMember(MemberViewHolder viewHolder, Member member) {
        viewHolder.bindWithKeyword(member, selectedMemberId);

        // Listeners are attached only for styles in the set given to the constructor.
        if (styles.contains(MemberViewHolderStyle.ShowInfoIcon)) {
            viewHolder.setOnProfileClickListener(v -> emitInfoClick(member, v));
        }

        if (styles.contains(MemberViewHolderStyle.Clickable)) {
            viewHolder.memberLayout.setOnClickListener(v -> emitClickedItem(member, v));
        }
    }

    private void emitInfoClick(Member member, View v) {
        infoClicks.onNext(member);
    }

    private void emitClickedItem(Member member, View v) {
        itemClicks.onNext(member);
    }

    @Override
    public int getItemViewType(int position) {
        // Calls get on members, so it relies on members being non-null whenever getItemCount
        // reports rows, which getItemCount ensures by returning 0 for null.
        if (FilterType.MEMBER.getFakeId().equals(members.get(position).getId())) {
            return 2;
        }
        return 3;
    }

    @Override
    public int getItemCount() {
        if (members == null) return 0;
        return members.size();
    }

    public void updateMembers(String selectedMemberId, List<Member> members) {
        this.selectedMemberId = selectedMemberId;
        this.members = members;

        notifyDataSetChanged();
    }

    public void updateMember(final Member member) {
        if (members == null || member == null) {
            return;
        }

        //상태변화만 처리한다.
        int taskMemberPosition = -1;
        // Searches from the end and stops at the first match, so with duplicate ids only the last
        // occurrence is updated. The existing entry is changed in place rather than replaced.
        for (int i = members.size() - 1; i >= 0; i--) {
            final Member curMember = members.get(i);
            if (curMember.getId().equals(member.getId())) {
                curMember.setStatus(member.getStatus());
                taskMemberPosition = i;
                break;
            }
        }

        if (taskMemberPosition >= 0) {
            // The string payload routes the change to the three-argument onBindViewHolder, which
            // updates just the status view.
            notifyItemChanged(taskMemberPosition, "PAYLOAD_MEMBER_STATUS_CHANGED");
        }
    }

    @Override
    public Set<String> getVisibleMemberIds(int first, int last) {
        if (members == null) {
            BaseLog.d("MemberList is null.");
            return Collections.emptySet();
        }

        // Rejects the whole range if either end is out of bounds and returns an empty set instead
        // of a partial one, for example first=-1 from an empty layout, or last=size after the list
        // shrank.
        if (first < 0 || last >= members.size()) {
            BaseLog.d("Invalid adapterPosition range. : [" + first + ", " + last + "]");
            return Collections.emptySet();
        }

        Set<String> targets = new HashSet<>();
        for (int i = first; i <= last; i++) {
            Member target = members.get(i);
            if (FilterType.MEMBER.getFakeId().equals(target.getId())) {
                continue;
            }
            targets.add(target.getId());
        }

        return targets;
    }

    public boolean isEmpty() {
        return CollectionUtils.isEmpty(members);
    }
}
