/*
 * Shows a horizontal RecyclerView of departments, either as a breadcrumb path behind an
 * organization button (PATH) or as tabs separated by divider bars (TAB). Selections from the
 * adapter are handled on the main thread first, where PATH drops every department after the chosen
 * one and TAB just rebinds all items. Only then are they re-emitted to outside subscribers through
 * getSelectedDepartment. Inserts, removals, full refreshes and whole-list rebinds reported by the
 * adapter schedule a delayed scroll check that keeps the path end or the selected tab in view. The
 * style must be read before the views are set up, since the button, the decoration and the adapter
 * depend on it.
 */
package com.dorvitro.messenger.ui.common.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.entity.Department;
import com.dorvitro.messenger.util.common.MediaUtil;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

/**
 * 부서 정보를 보여준다.
 * 기본은 경로형태로 표시되지만 Tab형태로도 보여줄 수 있다.
 */
public class DepartmentHorizontalScrollView extends FrameLayout {

    /**
     * 뷰의 스타일
     */
    public enum ViewStyle {
        TAB(0),
        PATH(1);

        private final int styleId;

        ViewStyle(int styleId) {
            this.styleId = styleId;
        }

        /**
         * Unknown ids throw, so an out-of-range style attribute makes view construction fail.
         */
        static ViewStyle fromId(int styleId) {
            for (ViewStyle type : ViewStyle.values()) {
                if (type.styleId == styleId) return type;
            }
            throw new IllegalArgumentException("This is an invalid styleId - " + styleId);
        }
    }

    /**
     * Insets handed to the item decoration: 10 dp for TAB divider bars and 6 dp for PATH arrows,
     * converted to pixels once when the class loads.
     */
    private static final int dividerBarWidth = MediaUtil.dpToPx(10.0f);

    private static final int orgArrowWidth = MediaUtil.dpToPx(6.0f);

    @Nullable
    private DepartmentAdapter adapter;
    @Nullable
    private DividerItemDecoration2 itemDecoration;
    private ImageButton organizationButton;
    private RecyclerView recyclerView;
    /**
     * PATH applies only when no attributes are passed; with attributes, a missing style attribute
     * reads as 0 and becomes TAB.
     */
    private ViewStyle style = ViewStyle.PATH;
    /**
     * The view's own copy of the shown list; every position in the adapter notifications below is
     * an index into it.
     */
    private final List<Department> departments = new ArrayList<>();
    private final PublishSubject<Department> selectedDepartmentSubject = PublishSubject.create();

    public DepartmentHorizontalScrollView(Context context) {
        this(context, null);
    }

    public DepartmentHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public DepartmentHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
        // Must follow readAttributes because the button and RecyclerView setup branch on style.
        initView(context);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs == null) return;

        final int[] attributes = R.styleable.DepartmentHorizontalScrollView;
        final Resources.Theme theme = context.getTheme();
        final TypedArray attributeArray = theme.obtainStyledAttributes(attrs, attributes, defStyleAttr, 0);
        int style = attributeArray.getInt(0, 0);
        attributeArray.recycle();
        this.style = ViewStyle.fromId(style);
    }

    private void initView(Context context) {
        inflate(context, R.layout.view_department_path, this);
        organizationButton = findViewById(R.id.organization_button);
        recyclerView = findViewById(R.id.department_recycler_view);

        setupOrganizationButton();
        setupRecyclerView(context);
    }

    private void setupOrganizationButton() {
        if (style == ViewStyle.TAB) {
            organizationButton.setVisibility(View.GONE);
        } else {
            organizationButton.setOnClickListener((View v) -> DepartmentHorizontalScrollView.this.onOrganizationClicked(v));
        }
    }

    private void onOrganizationClicked(View view) {
        // Keeps only the first department, e.g. [A, B, C] becomes [A].
        if (departments.isEmpty()) return;
        truncateDepartmentsAfter(0);
    }

    private void setupRecyclerView(Context context) {
        adapter = new DepartmentAdapter(style);
        recyclerView.setAdapter(adapter);
        adapter.registerAdapterDataObserver(dataObserver);
        // doAfterNext runs after the subscriber, so outside subscribers see the list already
        // truncated or rebound; an error is only logged, and it ends this subscription.
        adapter.getSelectedDepartment()
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterNext(this::emitSelectedDepartment)
                .subscribe(
                        (Department department) -> DepartmentHorizontalScrollView.this.onDepartmentSelected(department),
                        DepartmentHorizontalScrollView::logError);
        itemDecoration = createItemDecoration(context);
        recyclerView.addItemDecoration(itemDecoration);

        if (style == ViewStyle.PATH) {
            // Keeps the decoration's left padding equal to the button's current width (right -
            // left); itemDecoration is already assigned when this fires.
            organizationButton.addOnLayoutChangeListener((View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) -> DepartmentHorizontalScrollView.this.onOrganizationLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
        }
    }

    private void emitSelectedDepartment(Department department) {
        selectedDepartmentSubject.onNext(department);
    }

    private void onDepartmentSelected(Department department) {
        // indexOf relies on equals; a department not in the list gives -1, which
        // truncateDepartmentsAfter logs and ignores.
        int position = departments.indexOf(department);
        if (style == ViewStyle.PATH) {
            truncateDepartmentsAfter(position);
        } else {
            // This full range is the only shape of range change that the data observer turns into
            // a scroll check.
            adapter.notifyItemRangeChanged(0, departments.size());
        }
    }

    private static void logError(Throwable e) {
        BaseLog.w(e);
    }

    private void onOrganizationLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        itemDecoration.setLeftPadding(right - left);
    }

    @NonNull
    private DividerItemDecoration2 createItemDecoration(Context context) {
        boolean isTabStyle = style == ViewStyle.TAB;
        Drawable drawable = ContextCompat.getDrawable(context, isTabStyle ? R.drawable.ic_divider_bar : R.drawable.ic_org_arrow);
        int inset = isTabStyle ? dividerBarWidth : orgArrowWidth;
        return new DividerItemDecoration2(0, drawable, inset);
    }

    /**
     * An empty list is logged and ignored, keeping the current items. The organization button
     * shows in PATH style only.
     */
    public void setDepartments(List<Department> departments) {
        if (departments.isEmpty()) {
            BaseLog.w("departments parameter is empty.");
            return;
        }
        organizationButton.setVisibility(style == ViewStyle.PATH ? View.VISIBLE : View.GONE);
        this.departments.clear();
        // Elements are copied into this view's own list, so later changes to the caller's list are
        // not seen here.
        this.departments.addAll(departments);
        adapter.setDepartments(this.departments);
        adapter.notifyDataSetChanged();
    }

    /**
     * 선택된 부서 스트림
     */
    public Observable<Department> getSelectedDepartment() {
        // hide() exposes the stream without letting callers push values into the subject.
        return selectedDepartmentSubject.hide();
    }

    /**
     * 부서를 추가한다.
     */
    public void addDepartment(Department department) {
        // For [A, B], adding C gives position 2: item 1 is rebound, then C is selected and its
        // insertion reported, which also schedules a scroll check.
        this.departments.add(department);

        int position = this.departments.indexOf(department);
        if (position > 0) {
            adapter.notifyItemChanged(position - 1);
        }
        adapter.setSelectedPosition(position);
        adapter.notifyItemInserted(position);
    }

    private void truncateDepartmentsAfter(int position) {
        // Example: [A, B, C, D] with position 1 clears C and D through the subList view, reports 2
        // items removed from index 2 and rebinds B; when position is already the last index
        // nothing changes.
        if (position < 0 || position >= departments.size()) {
            BaseLog.w("Target position is invalid. target position : " + position);
            return;
        }
        int itemCount = departments.size();
        int startIndex = position + 1;
        if (itemCount > startIndex) {
            departments.subList(startIndex, itemCount).clear();
            // A tapped department is selected (and emitted) already; only the organization button
            // selects here.
            if (adapter.getSelectedPosition() != position) {
                adapter.setSelectedPosition(position);
            }
            adapter.notifyItemRangeRemoved(startIndex, itemCount - startIndex);
            adapter.notifyItemChanged(position);
        }
    }

    private void scheduleScrollCheck() {
        // Running 100 ms later on the view's message queue lets the check read the children as
        // laid out after the change, not during the notification.
        recyclerView.postDelayed(DepartmentHorizontalScrollView.this::scrollToSelectedPosition, 100);
    }

    private void scrollToSelectedPosition() {
        // With no children laid out yet there is nothing to measure against.
        if (recyclerView.getChildCount() <= 0) return;

        switch (style) {
            case TAB:
                scrollTabToSelected();
                break;
            case PATH:
                scrollPathToEnd();
                break;
        }
    }

    private void scrollTabToSelected() {
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager == false) return;

        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        final int selectedPosition = adapter.getSelectedPosition();
        final int firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
        final int lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
        // Scrolls only when the selected tab sits at either visible edge, where it may be clipped;
        // with items 2 to 6 visible, selecting 6 scrolls and selecting 4 does not.
        if (selectedPosition == firstVisiblePosition || selectedPosition == lastVisiblePosition) {
            recyclerView.smoothScrollToPosition(selectedPosition);
        }
    }

    private void scrollPathToEnd() {
        int childCount = recyclerView.getChildCount();
        View lastView = recyclerView.getChildAt(childCount - 1);
        int lastPosition = recyclerView.getChildAdapterPosition(lastView);
        // Scrolls to the last department when the last laid-out child is not the adapter's final
        // item, or when its right edge extends past the list's width.
        if (lastPosition < adapter.getItemCount() - 1 || recyclerView.getWidth() < lastView.getRight()) {
            recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
        }
    }

    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            scheduleScrollCheck();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            scheduleScrollCheck();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            scheduleScrollCheck();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // Single-item rebinds, such as those from addDepartment and truncateDepartmentsAfter,
            // schedule nothing on their own; their inserts and removals do.
            if (positionStart == 0 && itemCount == departments.size()) {
                scheduleScrollCheck();
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The observer is already registered in setupRecyclerView, so the first attach normally
        // hits the IllegalStateException the adapter throws for a duplicate observer; attaching
        // again after a detach registers it again.
        try {
            adapter.registerAdapterDataObserver(dataObserver);
        } catch (IllegalStateException e) {
            // Already registered; nothing to do.
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // hasObservers also counts the RecyclerView's own observer, so it does not show that this
        // one is registered; a missing one raises the caught exception.
        if (adapter.hasObservers()) {
            try {
                adapter.unregisterAdapterDataObserver(dataObserver);
            } catch (IllegalStateException e) {
                // Already unregistered; nothing to do.
            }
        }
    }
}
