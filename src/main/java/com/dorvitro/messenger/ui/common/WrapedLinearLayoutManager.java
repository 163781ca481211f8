package com.dorvitro.messenger.ui.common;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalio.android.toastappbase.log.BaseLog;

/**
 * A LinearLayoutManager for lists whose adapter data changes while a layout is pending: a layout
 * pass that finds the adapter out of step with its last notification (RecyclerView's
 * "Inconsistency detected" IndexOutOfBoundsException) is logged and skipped instead of crashing;
 * the next notification lays the list out again.
 */
public class WrapedLinearLayoutManager extends LinearLayoutManager {

    public WrapedLinearLayoutManager(Context context) {
        super(context);
    }

    public WrapedLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            BaseLog.w(e);
        }
    }
}
