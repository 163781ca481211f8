/*
 * Shows the selected members and departments as chips in a FlexboxLayout inside a collapsible
 * ScrollView, together with a count and an arrow that expands or collapses the chips.
 * setDepartmentItemList rebuilds every chip from ListItems and then scrolls to the last one.
 * Tapping a chip only emits its member or department on a deletion subject, and the chip stays
 * until the list is set again. The height is capped, so a long selection scrolls instead of
 * pushing the rest of the screen down.
 */
package com.dorvitro.messenger.ui.invite.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.VisibleForTesting;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.databinding.MemberItemBinding;
import com.dorvitro.messenger.entity.Department;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.util.common.MediaUtil;
import com.google.android.flexbox.FlexboxLayout;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class SelectedMembersView extends LinearLayout {

    private View rootView;
    private FlexboxLayout membersFlexBox;

    private ImageView arrowButton;
    private TextView countTextView;
    private ScrollView scrollView;

    /**
     * Emits the member whose chip was tapped, and the department subject below does the same for
     * department chips.
     */
    private final PublishSubject<Member> deletedMemberSubject = PublishSubject.create();

    private final PublishSubject<Department> deletedDepartmentSubject = PublishSubject.create();

    public SelectedMembersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater
                .from(context)
                .inflate(R.layout.view_selected_members, this, true);

        initViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Caps the height at 154dp with AT_MOST whatever the parent allows, while the width spec
        // passes through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MediaUtil.dpToPx(154.0F), MeasureSpec.AT_MOST));
    }

    private void initViews() {
        rootView = findViewById(R.id.selected_member_view_root);
        membersFlexBox = findViewById(R.id.selected_members_flex_box_layout);
        countTextView = findViewById(R.id.selected_members_count);
        scrollView = findViewById(R.id.selected_members_scroll_view);
        arrowButton = findViewById(R.id.selected_view_arrow_btn);
        arrowButton.setOnClickListener(this::onArrowClick);
    }

    private void onArrowClick(View view) {
        toggleExpanded();
    }

    private void toggleExpanded() {
        // If the chips are visible they are hidden and the arrow shows the open drawable.
        // Otherwise they are shown and the arrow shows the close drawable.
        boolean visible = scrollView.getVisibility() == View.VISIBLE;

        arrowButton.setImageDrawable(
                ContextCompat.getDrawable(
                        getContext(),
                        visible ? R.drawable.btn_select_open : R.drawable.btn_select_close));

        scrollView.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    //set text and change visible
    public void setSelectedCount(int count) {
        // A count of 0 hides the whole root, including the count text and the arrow.
        countTextView.setText(getContext().getString(R.string.person_count, count));
        setRootViewVisibility(count > 0);
    }

    private void setRootViewVisibility(boolean visible) {
        rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void scrollToPosition(int index) {
        // The last chip is aligned by its bottom edge and any other chip by its top edge. The
        // scroll is posted so that it runs after layout has placed the newly added chips.
        boolean toBottom = index == membersFlexBox.getChildCount() - 1;
        View targetView = membersFlexBox.getChildAt(index);
        if (targetView != null) {
            scrollView.post(() -> scrollToView(toBottom, targetView));
        }

    }

    private void scrollToView(boolean toBottom, View targetView) {
        scrollView.scrollTo(0, toBottom ? targetView.getBottom() : targetView.getTop());
    }

    @VisibleForTesting
    private Single<List<MemberItemBinding>> getItems() {
        return Observable.range(0, membersFlexBox.getChildCount())
                .filter(index -> isNotNull(findBindingAt(index)))
                .map(this::findBindingAt)
                .cast(MemberItemBinding.class)
                .toList();
    }

    private Object findBindingAt(Integer index) {
        return DataBindingUtil.findBinding(membersFlexBox.getChildAt(index));
    }

    public Observable<Member> getDeletedMemberObservable() {
        return deletedMemberSubject.hide();
    }

    public Observable<Department> getDeletedDepartmentObservable() {
        return deletedDepartmentSubject.hide();
    }

    public void setDepartmentItemList(List<ListItem> items) {
        // Walks backwards so that removing a child does not shift the indices still to be visited.
        // Only children with a binding, which are chips, are removed.
        for (int index = membersFlexBox.getChildCount() - 1; 0 <= index; index--) {
            MemberItemBinding binding = DataBindingUtil.findBinding(membersFlexBox.getChildAt(index));
            if (binding != null) {
                membersFlexBox.removeView(binding.getRoot());
            }
        }

        for (ListItem item : items) {
            // Every type other than MEMBER is rendered as a department chip.
            if (item.getType() == ListItem.MEMBER) {
                addMemberView(item.getMember());
            } else {
                addDepartmentView(item.getDepartment());
            }
        }

        // For an empty list the index is -1, getChildAt returns null, and no scroll is posted.
        scrollToPosition(membersFlexBox.getChildCount() - 1);
    }

    private void addMemberView(Member member) {
        MemberItemBinding binding = DataBindingUtil.inflate(
                LayoutInflater.from(membersFlexBox.getContext()),
                R.layout.item_selected_member,
                membersFlexBox,
                false);
        // Member chips are bound with selected false and the member id. Department chips use
        // selected true, the member count and an item id.
        binding.setSelected(false);
        binding.setMemberId(member.getId());
        binding.setName(member.getName());
        binding.setOnClickListener(view -> onMemberRemoved(member, view));
        membersFlexBox.addView(binding.getRoot());
    }

    private void onMemberRemoved(Member member, View view) {
        deletedMemberSubject.onNext(member);
    }

    private void addDepartmentView(Department department) {
        MemberItemBinding binding = DataBindingUtil.inflate(
                LayoutInflater.from(membersFlexBox.getContext()),
                R.layout.item_selected_member,
                membersFlexBox,
                false);
        binding.setSelected(true);
        binding.setItemCount(department.getMemberCount());
        binding.setItemId(department.getId());
        binding.setName(department.getName());
        binding.setOnClickListener(view -> onDepartmentRemoved(department, view));
        membersFlexBox.addView(binding.getRoot());
    }

    private void onDepartmentRemoved(Department department, View view) {
        deletedDepartmentSubject.onNext(department);
    }

    /**
     * Predicate used by getItems to drop children that have no binding.
     */
    private static boolean isNotNull(Object nullable) {
        return nullable != null;
    }
}
