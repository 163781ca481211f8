/*
 * Vertical RecyclerView layout manager that reports scrolls the list could not fully absorb.
 * scrollVerticallyBy compares the requested distance with the distance the base class consumed and
 * calls a ScrollDirectionListener for the leftover, throttling the downward reports. Exceptions
 * from the base scroll and layout code are logged and swallowed, so a failed pass leaves the list
 * as it was rather than crashing.
 */
package com.dorvitro.common.widget.layoutmanager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalio.android.toastappbase.log.BaseLog;

public class OverscrolledLinearLayoutManager extends LinearLayoutManager {

    private ScrollDirectionListener listener;
    /**
     * Time before which further onScrolledDown calls are suppressed; 0 lets the first one through.
     */
    private long lastNotifyTimeMillis = 0L;

    public OverscrolledLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Falls back to the requested distance when the super implementation throws,
     * and notifies the listener about the part of the scroll that was not consumed.
     * @return scrolled pixels
     */
    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = 0;
        try {
            scrolled = super.scrollVerticallyBy(dy, recycler, state);
        } catch (NullPointerException e) {
            BaseLog.i(e);
            // Treating the whole of dy as consumed makes the overscroll zero, so a failed scroll
            // fires no listener call.
            scrolled = dy;
        } catch (Exception e) {
            BaseLog.i(e);
            scrolled = dy;
        }

        // Positive when a positive dy was not fully consumed, negative when a negative dy was not;
        // e.g. dy=30 with 10 consumed gives 20, which reports a downward overscroll.
        int overscroll = dy - scrolled;
        if (overscroll > 0) {
            if (listener != null) {
                long nowMillis = System.currentTimeMillis();
                if (nowMillis > lastNotifyTimeMillis) {
                    // Blocks further down notifications for 400 ms; up notifications are not
                    // throttled.
                    lastNotifyTimeMillis = nowMillis + 400;
                    listener.onScrolledDown();
                }
            }
        } else if (overscroll < 0) {
            if (listener != null) {
                listener.onScrolledUp();
            }
        }

        return scrolled;
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            BaseLog.i(e);
        }
    }

    public interface ScrollDirectionListener {
        void onScrolledUp();
        void onScrolledDown();
    }

}
