/*
 * Extends the linear layout manager to tell a listener when a scroll asks to move past the first
 * or last item, at most once per 300 ms. It also catches exceptions from scrolling and layout and
 * logs them. The leftover distance, meaning the requested scroll minus what the superclass
 * consumed, decides the direction: positive means bottom and negative means top.
 */
package com.dorvitro.messenger.ui.common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalio.android.toastappbase.log.BaseLog;

public class OverScrollLinearLayoutManager extends LinearLayoutManager {
    public interface OverScrollListener {
        void onOverScrollTop();

        void onOverScrollBottom();
    }

    /**
     * The throttle window and lastScrollTime are shared by both axes and both directions.
     */
    private final long throttleIntervalMillis = 300;
    private long lastScrollTime = 0;
    private OverScrollListener overScrollListener;

    public OverScrollLinearLayoutManager(Context context) {
        super(context);
    }

    public OverScrollLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public OverScrollLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Starts at the full dy, so if the superclass throws, the leftover is 0 and no over-scroll
        // is reported.
        int scrollByResult = dy;

        try {
            scrollByResult = super.scrollVerticallyBy(dy, recycler, state);
        } catch (NullPointerException e) {
            BaseLog.i(e.getMessage());
        } catch (Exception e) {
            BaseLog.i(e.getMessage());
        }

        if(overScrollListener != null){
            // Example: dy 50 with 20 consumed leaves 30, which reports bottom; dy -40 with 0
            // consumed leaves -40, which reports top. The throttle is consulted only inside a
            // branch whose sign matches, so a scroll with no leftover does not use up the window.
            int attemptedScroll = dy - scrollByResult;
            if(attemptedScroll > 0 && canNotifyScroll()) {
                overScrollListener.onOverScrollBottom();
            }else if(attemptedScroll < 0 && canNotifyScroll()) {
                overScrollListener.onOverScrollTop();
            }
        }

        return scrollByResult;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrollByResult = dx;

        try {
            scrollByResult = super.scrollHorizontallyBy(dx, recycler, state);
        } catch (NullPointerException e) {
            BaseLog.i(e.getMessage());
        } catch (Exception e) {
            BaseLog.i(e.getMessage());
        }

        // Unlike the vertical path, the throttle is checked before the leftover, so any horizontal
        // scroll with a listener set starts a new 300 ms window even when nothing is reported.
        if(overScrollListener != null && canNotifyScroll()){
            int attemptedScroll = dx - scrollByResult;
            if(attemptedScroll > 0)
                overScrollListener.onOverScrollBottom();
            else if(attemptedScroll < 0)
                overScrollListener.onOverScrollTop();
        }
        return scrollByResult;
    }

    /**
     * Returns true only when more than 300 ms have passed since the last true result. Example:
     * with lastScrollTime 1000, now 1300 returns false and now 1301 returns true. The initial 0
     * lets the first call pass.
     */
    private boolean canNotifyScroll() {
        long now = System.currentTimeMillis();
        if (now - throttleIntervalMillis > lastScrollTime) {
            lastScrollTime = now;
            return true;
        }
        return false;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // An IndexOutOfBoundsException during layout is logged and the layout pass is abandoned.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            BaseLog.i(e.getMessage());
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    public void setOverScrollListener(OverScrollListener listener) {
        this.overScrollListener = listener;
    }
}
