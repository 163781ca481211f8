package com.dorvitro.messenger.ui.common;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalio.android.toastappbase.log.BaseLog;

/**
 * A LinearLayoutManager for lists whose adapters change their data while a layout pass runs. The
 * RecyclerView then finds positions that no longer exist and throws IndexOutOfBoundsException;
 * that pass is dropped and logged, and the next one lays out the current data.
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
            BaseLog.i(e.getMessage());
        }
    }
}
