/*
 * Holds a member RecyclerView and an empty-state view, and switches between them based on whether
 * the department item list is empty. Only visibility changes here, and the items themselves are
 * not passed to the RecyclerView by this view.
 */
package com.dorvitro.messenger.ui.invite.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.messenger.R;

import java.util.List;

public class OrganizationChartView extends RelativeLayout {

    private final RecyclerView memberListView;

    private final View emptyView;

    public OrganizationChartView(Context context) {
        this(context, null);
    }

    public OrganizationChartView(Context context, AttributeSet attrs) {
        // Passes -1 as the default style to the three-argument constructor.
        this(context, attrs, -1);
    }

    public OrganizationChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.view_organization_chart_view, this);

        memberListView = findViewById(R.id.department_member_list);
        emptyView = findViewById(R.id.member_list_empty_view);
    }

    public void setDepartmentItemList(List<ListItem> items) {
        // The list must not be null. Empty shows the empty view and hides the list, and anything
        // else does the reverse.
        if (items.isEmpty()) {
            emptyView.setVisibility(VISIBLE);
            memberListView.setVisibility(GONE);
        } else {
            emptyView.setVisibility(GONE);
            memberListView.setVisibility(VISIBLE);
        }
    }
}
