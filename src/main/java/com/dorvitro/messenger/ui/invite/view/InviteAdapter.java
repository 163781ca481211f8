/*
 * Feeds a RecyclerView that mixes department rows, member rows and a trailing progress row, all
 * built from ListItem objects whose type is used as the view type. Department clicks, member
 * profile clicks and member check changes are forwarded to RxJava PublishSubjects, which callers
 * see as read-only Observables. Binding the progress row emits the current page number as a
 * request for more data. appendItems then replaces that last row with the next batch. Checked and
 * disabled member ids are looked up at bind time, and updateMember pushes a status change as a
 * partial payload so only the status view is refreshed.
 */
package com.dorvitro.messenger.ui.invite.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.entity.Department;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.ui.common.MemberSubscriber;
import com.dorvitro.messenger.ui.common.viewholder.MemberViewHolder;
import com.dorvitro.messenger.ui.common.viewholder.MemberViewHolderStyle;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InviteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements MemberSubscriber.VisibleMemberProvider {

    /**
     * Payload marker passed by updateMember and matched in the three-argument onBindViewHolder, so
     * only the status is rebound.
     */
    private static final String PAYLOAD_MEMBER_STATUS_CHANGED = "PAYLOAD_MEMBER_STATUS_CHANGED";

    private final List<ListItem> items = new ArrayList<>();
    /**
     * Read by bindMember to set each checkbox. setCheckedMemberIds replaces the whole list and
     * rebinds every row.
     */
    private final List<String> checkedMemberIds = new ArrayList<>();
    /**
     * Checkboxes of these ids are bound disabled. setDisabledMemberIds does not notify, so a
     * change shows only when a row is next bound.
     */
    private final List<String> disabledMemberIds = new ArrayList<>();

    private PublishSubject<Member> memberClickSubject = PublishSubject.create();
    private PublishSubject<Member> memberCheckedSubject = PublishSubject.create();
    private PublishSubject<Member> memberUncheckedSubject = PublishSubject.create();
    private PublishSubject<Department> departmentClickSubject = PublishSubject.create();
    /**
     * Emits the stored page each time the progress row is bound.
     */
    private PublishSubject<Integer> pageRequestSubject = PublishSubject.create();

    /**
     * When false, check and uncheck both go out on memberCheckedSubject and the Checkable style is
     * left off.
     */
    private final boolean checkable;

    /**
     * Set from outside through setPage and never changed here. It is emitted as is with every
     * next-page request.
     */
    private int page;

    /**
     * One shared set is handed to every MemberViewHolder created. It holds ShowInfoIcon and
     * Clickable, plus Checkable when the adapter is checkable.
     */
    private final Set<MemberViewHolderStyle> styles = new HashSet<>();

    public InviteAdapter(boolean checkable) {
        this.checkable = checkable;
        if (checkable) {
            styles.add(MemberViewHolderStyle.Checkable);
        }
        styles.add(MemberViewHolderStyle.ShowInfoIcon);
        styles.add(MemberViewHolderStyle.Clickable);
    }

    public Observable<Member> getMemberClickObservable() {
        // hide() keeps callers from casting back to the subject and pushing events into it.
        return memberClickSubject.hide();
    }

    public Observable<Member> getMemberCheckedObservable() {
        return memberCheckedSubject.hide();
    }

    public Observable<Member> getMemberUncheckedObservable() {
        return memberUncheckedSubject.hide();
    }

    public Observable<Department> getDepartmentClickObservable() {
        return departmentClickSubject.hide();
    }

    public Observable<Integer> getPageRequestObservable() {
        return pageRequestSubject.hide();
    }

    public void setDisabledMemberIds(List<String> disabledMemberIds) {
        this.disabledMemberIds.clear();
        this.disabledMemberIds.addAll(disabledMemberIds);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // DEPARTMENT and PROGRESS get their own holders, and every other type gets a
        // MemberViewHolder.
        if (viewType == ListItem.DEPARTMENT) {
            return DepartmentViewHolder.create(parent);
        } else if (viewType == ListItem.PROGRESS) {
            return ProgressViewHolder.create(parent);
        } else {
            return MemberViewHolder.create(parent, styles);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == ListItem.DEPARTMENT) {
            bindDepartment((DepartmentViewHolder) holder, items.get(position).getDepartment());
        } else if (getItemViewType(position) == ListItem.MEMBER) {
            bindMember((MemberViewHolder) holder, items.get(position).getMember());
        } else {
            // Any row that is neither a department nor a member is treated as the progress row.
            // Each bind of it asks for the next page, so scrolling it into view drives paging.
            requestNextPage();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Department and progress rows have no member. Those rows, and binds with no payload, fall
        // back to super, which does a full two-argument bind.
        Member member = items.get(position).getMember();
        if (payloads.isEmpty() || member == null || !(holder instanceof MemberViewHolder)) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }
        // Only the status payload is acted on. Any other payload is ignored, and no full bind
        // follows.
        for (Object payload : payloads) {
            if (payload.equals(PAYLOAD_MEMBER_STATUS_CHANGED)) {
                ((MemberViewHolder) holder).setStatus(member.getStatus());
            }
        }
    }

    private void bindDepartment(DepartmentViewHolder viewHolder, Department department) {
        viewHolder.bind(department);
        // The listener is set again on every bind so that it captures the department now shown in
        // this recycled holder.
        viewHolder.itemView.setOnClickListener(view -> onDepartmentClick(department, view));
    }

    private void onDepartmentClick(Department department, View view) {
        departmentClickSubject.onNext(department);
    }

    private void bindMember(MemberViewHolder holder, Member member) {
        holder.bind(member);
        holder.setOnProfileClickListener((view) -> onMemberClick(member, view));
        // Checked comes from checkedMemberIds, and the box is enabled unless the id is in
        // disabledMemberIds. A disabled id is not forced to checked here.
        holder.setCheckState(
                checkedMemberIds.contains(member.getId()),
                !disabledMemberIds.contains(member.getId()),
                (buttonView, isChecked) -> onMemberCheckChanged(member, buttonView, isChecked));
    }

    private void onMemberClick(Member member, View view) {
        memberClickSubject.onNext(member);
    }

    private void onMemberCheckChanged(Member member, CompoundButton buttonView, boolean isChecked) {
        // In checkable mode the two directions go to separate subjects. Otherwise any change is
        // reported as a check.
        if (checkable) {
            if (isChecked) {
                memberCheckedSubject.onNext(member);
            } else {
                memberUncheckedSubject.onNext(member);
            }
        } else {
            memberCheckedSubject.onNext(member);
        }
    }

    private void requestNextPage() {
        pageRequestSubject.onNext(page);
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<ListItem> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Expects the last row to be the progress row. For example, with 10 rows and the progress row
     * at 9, row 9 is removed and 5 new items are inserted at 9 through 13. If the batch ends with
     * its own progress row, paging continues, and an empty current list leaves no row to remove.
     */
    public void appendItems(List<ListItem> appendItems) {
        if (appendItems != null) {
            int position = items.size() - 1;
            items.remove(position);
            notifyItemRemoved(position);
            items.addAll(appendItems);
            notifyItemRangeInserted(position, appendItems.size());
        }
    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * Copies the ids into the list and rebinds every row, because any visible checkbox may change.
     */
    public void setCheckedMemberIds(Set<String> checkedMemberIds) {
        this.checkedMemberIds.clear();
        this.checkedMemberIds.addAll(checkedMemberIds);
        notifyDataSetChanged();
    }

    public void updateMember(@Nullable Member updatedMember) {
        if (updatedMember == null) return;
        int updatePosition = -1;
        // Scans from the end and stops at the first match, writing the new status into the Member
        // held by that ListItem. Only that row is notified, with the status payload.
        for (int i = items.size() - 1; i >= 0; i--) {
            ListItem listItem = items.get(i);
            Member member = listItem.getMember();
            if (member != null && member.getId().equals(updatedMember.getId())) {
                listItem.getMember().setStatus(updatedMember.getStatus());
                updatePosition = i;
                break;
            }
        }
        if (updatePosition >= 0) {
            notifyItemChanged(updatePosition, PAYLOAD_MEMBER_STATUS_CHANGED);
        }
    }

    @NonNull
    @Override
    public Set<String> getVisibleMemberIds(int adapterPositionStart, int adapterPositionEnd) {
        // The range is rejected unless end < item count, and the loop includes end itself. For
        // example, start 2 and end 5 collect rows 2, 3, 4 and 5, skipping non-member rows.
        if (adapterPositionStart < 0 || getItemCount() <= adapterPositionEnd) {
            return Collections.emptySet();
        }
        Set<String> visibleMemberIds = new HashSet<>();
        for (int i = adapterPositionStart; i <= adapterPositionEnd; i++) {
            Member member = items.get(i).getMember();
            if (member == null) continue;
            visibleMemberIds.add(member.getId());
        }
        return visibleMemberIds;
    }

    /**
     * Holder for the bottom progress layout. It binds nothing, and its bind only triggers the page
     * request.
     */
    private static class ProgressViewHolder extends RecyclerView.ViewHolder {

        public ProgressViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public static ProgressViewHolder create(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_bottom_progressbar, parent, false);
            return new ProgressViewHolder(view);
        }
    }

    /**
     * Holder for department rows, which show only the department name.
     */
    private static class DepartmentViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameView;

        public static DepartmentViewHolder create(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_department_in_invite_view, parent, false);
            return new DepartmentViewHolder(view);
        }

        public DepartmentViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
        }

        public void bind(Department department) {
            nameView.setText(department.getName());
        }
    }
}
