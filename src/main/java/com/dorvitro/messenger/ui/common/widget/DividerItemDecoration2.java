/*
 * Draws a vertically centred divider drawable between the items of a horizontal list and reserves
 * room for it. getItemOffsets adds leftPadding before the first item and, after every item except
 * the last, a gap of spacing on both sides of the divider's width. onDrawOver then places the
 * divider inside that gap, ending spacing pixels before each child's decorated right edge.
 */
package com.dorvitro.messenger.ui.common.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pridalio.android.toastappbase.log.BaseLog;

class DividerItemDecoration2 extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final Rect tempRect = new Rect();
    private final int spacing;

    /**
     * Unlike the other fields this one can change; a new value is applied the next time item
     * offsets are computed.
     */
    private int leftPadding;

    DividerItemDecoration2(int leftPadding, Drawable divider, int spacing) {
        this.leftPadding = leftPadding;
        this.spacing = spacing;
        this.divider = divider;
    }

    public void setLeftPadding(int padding) {
        leftPadding = padding;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager == null || divider == null) {
            BaseLog.w("LayoutManager or dividerDrawable is null. Could not draw RecyclerView's divider");
            return;
        }

        // Centres the divider within the parent's height.
        int top = (parent.getHeight() - divider.getIntrinsicHeight()) / 2;
        int bottom = top + divider.getIntrinsicHeight();
        int intrinsicDrawableSize = divider.getIntrinsicWidth();

        c.save();
        // The loop stops before the last attached child, so no divider is drawn after the last
        // visible item.
        int childCount = parent.getChildCount() - 1;
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            layoutManager.getDecoratedBoundsWithMargins(child, tempRect);
            // Adding translationX makes the divider follow item animations. Example: decorated
            // right 200, spacing 8, width 2 gives right 192 and left 190. The item content ends at
            // 182 (200 minus an offset of 18), so there are 8 pixels on each side of the divider.
            final int right = tempRect.right + Math.round(child.getTranslationX()) - spacing;
            final int left = right - intrinsicDrawableSize;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }

        c.restore();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        int itemCount = adapter == null ? 0 : adapter.getItemCount();

        if (position == 0) {
            outRect.left = leftPadding;
        }

        // With an empty adapter itemCount - 1 is -1, so no right offset is added.
        if (position < itemCount - 1) {
            outRect.right = spacing * 2 + divider.getIntrinsicWidth();
        }
    }
}
