/*
 * Backs a horizontal RecyclerView of department titles and publishes the chosen department through
 * an Rx stream. setDepartments replaces the list, picks a default selection (the first item in TAB
 * style, the last in any other style) and emits it. Clicks and setSelectedPosition update the
 * shared selectedPosition and emit again. onBindViewHolder compares each row's position with
 * selectedPosition to mark the row activated. The view holder sets text color and size once at
 * creation, and in bind it bolds the selected row only in PATH style.
 */
package com.dorvitro.messenger.ui.common.widget;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.entity.Department;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

class DepartmentAdapter extends RecyclerView.Adapter {
    /**
     * A PublishSubject hands subscribers only the departments emitted after they subscribe, so a
     * default emitted by setDepartments is not seen by anyone who subscribes later.
     */
    private final PublishSubject<Department> selectedDepartmentSubject =
            PublishSubject.create();
    private final DepartmentHorizontalScrollView.ViewStyle style;
    /**
     * Kept by reference without copying; null counts as zero items in getItemCount.
     */
    private List<Department> departments;
    private int selectedPosition;

    public DepartmentAdapter(DepartmentHorizontalScrollView.ViewStyle style) {
        this.style = style;
    }

    public void setDepartments(List<Department> departments) {
        this.departments = departments;
        // A null or empty list keeps the previous selectedPosition and emits nothing. Example:
        // PATH style with three departments selects index 2; TAB style selects index 0.
        if (departments != null && !departments.isEmpty()) {
            if (style == DepartmentHorizontalScrollView.ViewStyle.TAB) {
                selectedPosition = 0;
            } else {
                selectedPosition = departments.size() - 1;
            }
            Department department = departments.get(selectedPosition);
            // A null element is not emitted because RxJava 2 subjects reject null items.
            if (department != null) {
                selectedDepartmentSubject.onNext(department);
            }
        }
    }

    public Observable<Department> getSelectedDepartment() {
        // hide() returns a plain Observable, so callers can subscribe but cannot push items into
        // the subject.
        return selectedDepartmentSubject.hide();
    }

    /**
     * There is no bounds or null check, so departments must be set and position must be in range.
     * Nothing here notifies the adapter, so rows keep their old activated state until they are
     * rebound.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;

        Department dep = departments.get(position);
        selectedDepartmentSubject.onNext(dep);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        DepartmentViewHolder departmentViewHolder =
                new DepartmentViewHolder(inflater.inflate(R.layout.item_department, parent, false),
                        style);
        // The listener captures the holder and reads its adapter position at click time, because a
        // recycled holder may now show a different position than when it was created.
        departmentViewHolder.itemView.setOnClickListener(v -> onItemClicked(departmentViewHolder, v));
        return departmentViewHolder;
    }

    private void onItemClicked(DepartmentViewHolder viewHolder, View view) {
        // getAdapterPosition returns -1 when the holder is no longer tied to a position. In that
        // case the range check stops the emit, but selectedPosition has already been set to -1, so
        // no row shows as activated on its next bind.
        selectedPosition = viewHolder.getAdapterPosition();
        if (departments != null && selectedPosition >= 0 && selectedPosition < departments.size()) {
            Department dep = departments.get(selectedPosition);
            selectedDepartmentSubject.onNext(dep);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DepartmentViewHolder departmentViewHolder = (DepartmentViewHolder) holder;
        // departments is non-null here, because getItemCount returns 0 for null and RecyclerView
        // binds only positions below that count.
        Department department = departments.get(position);
        departmentViewHolder.bind(department, selectedPosition == position);
    }

    @Override
    public int getItemCount() {
        return departments == null ? 0 : departments.size();
    }

    private static class DepartmentViewHolder extends RecyclerView.ViewHolder {
        private final DepartmentHorizontalScrollView.ViewStyle style;
        private final TextView titleView;

        DepartmentViewHolder(@NonNull View itemView, DepartmentHorizontalScrollView.ViewStyle style) {
            super(itemView);

            this.style = style;
            titleView = itemView.findViewById(R.id.text_department);
            applyStyle();
        }

        /**
         * Runs once, from the constructor, because the style is fixed for the adapter; bind sets
         * only per-row state. The color selectors react to the activated state that bind sets.
         */
        private void applyStyle() {
            boolean isTabStyle = this.style == DepartmentHorizontalScrollView.ViewStyle.TAB;
            int colorId = isTabStyle ?
                    R.color.tab_department_title_color_selector : R.color.path_department_title_color_selector;
            titleView.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), colorId));
            float textSize = isTabStyle ? 15f : 14f;
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }

        public void bind(Department department, boolean selected) {
            titleView.setText(department.getName());
            titleView.setActivated(selected);

            // Example: a selected PATH row gets DEFAULT_BOLD, while a selected TAB row and every
            // unselected row get DEFAULT. The typeface is set on every bind so a recycled view
            // does not keep bold from an earlier row.
            boolean isDefaultFont = !selected || style != DepartmentHorizontalScrollView.ViewStyle.PATH;
            Typeface typeface = isDefaultFont ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD;
            titleView.setTypeface(typeface);
        }
    }
}
