/*
 * Adapter for member search results, with placeholder rows. A null list shows one no-input row, an
 * empty list shows one no-result row that displays the keyword, and otherwise there is one row per
 * member, highlighted by the keyword. Profile clicks and check changes go out through
 * PublishSubjects as read-only Observables. Disabled ids are shown checked and locked, so
 * already-included members cannot be toggled.
 */
package com.dorvitro.messenger.ui.invite.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.ui.common.MemberSubscriber;
import com.dorvitro.messenger.ui.common.viewholder.MemberViewHolder;
import com.dorvitro.messenger.ui.common.viewholder.MemberViewHolderStyle;
import com.dorvitro.messenger.ui.search.core.placeholder.NoInputViewHolder;
import com.dorvitro.messenger.ui.common.viewholder.NoResultViewHolder;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MemberListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements MemberSubscriber.VisibleMemberProvider {

    /**
     * Null means no search has been made yet, which is different from an empty result. It selects
     * the no-input placeholder.
     */
    private List<Member> members;
    private String keyword;
    private final List<String> disabledMemberIds = new ArrayList<>();

    private PublishSubject<Member> memberClickSubject = PublishSubject.create();
    private PublishSubject<Member> memberCheckedSubject = PublishSubject.create();
    private PublishSubject<Member> memberUncheckedSubject = PublishSubject.create();

    /**
     * Replaced as a whole by setCheckedMemberIds and read in bindMember.
     */
    private List<String> checkedMemberIds = new ArrayList<>();

    private final Set<MemberViewHolderStyle> styles = new HashSet<>();

    public void setDisabledMemberIds(List<String> disabledMemberIds) {
        this.disabledMemberIds.clear();
        this.disabledMemberIds.addAll(disabledMemberIds);
    }

    public Observable<Member> getMemberClickObservable() {
        return memberClickSubject.hide();
    }

    public Observable<Member> getMemberCheckedObservable() {
        return memberCheckedSubject.hide();
    }

    public Observable<Member> getMemberUncheckedObservable() {
        return memberUncheckedSubject.hide();
    }

    /**
     * Both styles are fixed here and never changed, so both contains checks in bindMember pass.
     * Unlike InviteAdapter, Clickable is not added.
     */
    public MemberListAdapter() {
        styles.add(MemberViewHolderStyle.Checkable);
        styles.add(MemberViewHolderStyle.ShowInfoIcon);
    }

    private static final int VIEW_TYPE_NO_INPUT = 0;
    private static final int VIEW_TYPE_NO_RESULT = 1;
    private static final int VIEW_TYPE_MEMBER = 2;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (VIEW_TYPE_NO_INPUT == viewType) {
            return NoInputViewHolder.create(parent);
        } else if (VIEW_TYPE_NO_RESULT == viewType) {
            return NoResultViewHolder.create(parent);
        } else if (VIEW_TYPE_MEMBER == viewType) {
            return MemberViewHolder.create(parent, styles);
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder class. The no-input placeholder needs no binding at all.
        if (holder instanceof NoResultViewHolder) {
            NoResultViewHolder viewHolder = (NoResultViewHolder) holder;
            viewHolder.bindKeyword(keyword);
        } else if (holder instanceof MemberViewHolder) {
            MemberViewHolder viewHolder = (MemberViewHolder) holder;
            // Positions index the members directly, because member holders exist only when the
            // list is non-empty.
            bindMember(viewHolder, members.get(position));
        }
    }

    private void bindMember(MemberViewHolder holder, Member member) {
        holder.bindWithKeyword(member, keyword);
        // A disabled id counts as checked even if it is not in checkedMemberIds. An id only in
        // disabledMemberIds is bound checked true and enabled false.
        boolean checked = member != null &&
                (checkedMemberIds.contains(member.getId()) || disabledMemberIds.contains(member.getId()));
        boolean enabled = member != null && !disabledMemberIds.contains(member.getId());
        if (styles.contains(MemberViewHolderStyle.Checkable)) {
            holder.setCheckState(
                    checked,
                    enabled,
                    (buttonView, isChecked) -> onMemberCheckChanged(member, buttonView, isChecked));
        }
        if (styles.contains(MemberViewHolderStyle.ShowInfoIcon)) {
            holder.setOnProfileClickListener((view) -> onMemberClick(member, view));
        }
    }

    private void onMemberCheckChanged(Member member, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            memberCheckedSubject.onNext(member);
        } else {
            memberUncheckedSubject.onNext(member);
        }
    }

    private void onMemberClick(Member member, View view) {
        memberClickSubject.onNext(member);
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends on the list state, not on the position, so all rows share one type.
        // Null gives no-input, empty gives no-result, and anything else gives member.
        if (members == null) {
            return VIEW_TYPE_NO_INPUT;
        } else if (members.size() <= 0) {
            return VIEW_TYPE_NO_RESULT;
        } else {
            return VIEW_TYPE_MEMBER;
        }
    }

    @Override
    public int getItemCount() {
        // Returns 1 so that the single placeholder row appears when there are no members.
        if (members == null || members.size() == 0) {
            return 1;
        }
        return members.size();
    }

    /**
     * The list is kept as given, and updateMember writes status changes into its Member objects.
     * The keyword is also used by the no-result row.
     */
    public void setMembers(String keyword, List<Member> members) {
        this.keyword = keyword;
        this.members = members;
        notifyDataSetChanged();
    }

    public void updateMember(Member updatedMember) {
        if (members == null || updatedMember == null) return;
        int updatePosition = -1;
        for (int i = members.size() - 1; i >= 0; i--) {
            Member member = members.get(i);
            // Stops at the first match from the end and notifies that row with no payload, so the
            // whole row rebinds with bindWithKeyword.
            if (member.getId().equals(updatedMember.getId())) {
                member.setStatus(updatedMember.getStatus());
                updatePosition = i;
                break;
            }
        }
        if (updatePosition >= 0) {
            notifyItemChanged(updatePosition);
        }
    }

    public void setCheckedMemberIds(Set<String> checkedMemberIds) {
        this.checkedMemberIds.clear();
        this.checkedMemberIds.addAll(checkedMemberIds);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Set<String> getVisibleMemberIds(int adapterPositionStart, int adapterPositionEnd) {
        if (this.members == null) {
            BaseLog.d("MemberList is null.");
            return Collections.emptySet();
        }

        if (adapterPositionStart < 0 || members.size() <= adapterPositionEnd) {
            BaseLog.d("Invalid adapterPosition range. : [" + adapterPositionStart + ", " + adapterPositionEnd + "]");
            return Collections.emptySet();
        } else {
            Set<String> memberIds = new HashSet<>();
            for (int i = adapterPositionStart; i <= adapterPositionEnd; ++i) {
                memberIds.add(members.get(i).getId());
            }
            return memberIds;
        }
    }
}
