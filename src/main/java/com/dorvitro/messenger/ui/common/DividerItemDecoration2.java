/*
 * Draws a divider drawable along the bottom edge (vertical), the right edge (horizontal), or both
 * edges of each visible child, and reserves matching space after each item. getItemOffsets adds an
 * inset equal to the divider's intrinsic size, and onDrawOver then paints the divider inside that
 * inset. The orientation field is shared by both paths, so changing it affects the reserved space
 * and the drawing together.
 */
package com.dorvitro.messenger.ui.common;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * {@link RecyclerView.ItemDecoration} that draws a divider after each item.
 * It supports {@link RecyclerView#HORIZONTAL} and {@link RecyclerView#VERTICAL} orientations;
 * any other value draws both.
 */
public class DividerItemDecoration2 extends RecyclerView.ItemDecoration {
    /**
     * Scratch rectangle reused for every child in both draw passes; each
     * getDecoratedBoundsWithMargins call overwrites it, so it holds no state between calls.
     */
    private final Rect mBounds = new Rect();

    private Drawable mDivider;

    private int mOrientation;

    public DividerItemDecoration2(@NonNull Drawable divider, int orientation) {
        mDivider = divider;
        setOrientation(orientation);
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    /**
     * Runs after the items are drawn, so the divider is painted on top of item content; it lands
     * in empty space only because getItemOffsets reserved that strip.
     */
    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == RecyclerView.VERTICAL) {
            drawVertical(canvas, parent);
        } else if(mOrientation == RecyclerView.HORIZONTAL) {
            drawHorizontal(canvas, parent);
        } else {
            drawVertical(canvas, parent);
            drawHorizontal(canvas, parent);
        }
    }

    public void drawVertical(Canvas canvas, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        // Returning before canvas.save keeps save and restore balanced when there are no children.
        if(childCount == 0) return;
        canvas.save();
        //noinspection AndroidLintNewApi - NewApi lint fails to handle overrides.
        if (parent.getClipToPadding()) {
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();
            canvas.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        }

        for (int i = 0 ; i < childCount ; i++) {
            final View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, mBounds);
            // The decorated bounds already include the bottom inset, so their bottom edge is the
            // bottom of the reserved strip; the translation makes the divider follow animated
            // items. Example: bounds bottom 200, translationY 12.4 gives 212, and an intrinsic
            // height of 2 gives top 210.
            final int bottom = mBounds.bottom + Math.round(child.getTranslationY());
            final int top = bottom - mDivider.getIntrinsicHeight();
            mDivider.setBounds(mBounds.left, top, mBounds.right, bottom);
            mDivider.draw(canvas);
        }
        canvas.restore();
    }

    public void drawHorizontal(Canvas canvas, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        if(childCount == 0) return;
        canvas.save();
        //noinspection AndroidLintNewApi - NewApi lint fails to handle overrides.
        if (parent.getClipToPadding()) {
            final int top = parent.getPaddingTop();
            final int bottom = parent.getHeight() - parent.getPaddingBottom();
            canvas.clipRect(parent.getPaddingLeft(), top,
                    parent.getWidth() - parent.getPaddingRight(), bottom);
        }

        for (int i = 0 ; i < childCount ; i++) {
            final View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, mBounds);
            // Same as the vertical pass on the x axis: right edge of the decorated bounds plus the
            // rounded translationX, with the divider extending left by its intrinsic width.
            final int right = mBounds.right + Math.round(child.getTranslationX());
            final int left = right - mDivider.getIntrinsicWidth();
            mDivider.setBounds(left, mBounds.top, right, mBounds.bottom);
            mDivider.draw(canvas);
        }
        canvas.restore();
    }

    /**
     * Insets only the bottom, the right, or both, matching where the draw passes place the
     * divider.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == RecyclerView.VERTICAL) {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else if(mOrientation == RecyclerView.HORIZONTAL) {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), mDivider.getIntrinsicHeight());
        }
    }
}
