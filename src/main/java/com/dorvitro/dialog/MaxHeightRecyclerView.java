/*
 * RecyclerView whose height can be capped by a maxHeight attribute read from the
 * MaxHeightScrollView styleable. When the cap is positive, measuring uses it as an AT_MOST limit
 * in place of the parent's height spec.
 */
package com.dorvitro.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class MaxHeightRecyclerView extends androidx.recyclerview.widget.RecyclerView {
    private int maxHeight;

    public MaxHeightRecyclerView(Context context) {
        // Created from code there are no attributes, so maxHeight stays 0 and the height is not
        // capped.
        super(context);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView);
            // match_parent and wrap_content come back as negative values and leave the height
            // uncapped; without the attribute the default of 0 is kept.
            maxHeight = typedArray.getLayoutDimension(R.styleable.MaxHeightScrollView_maxHeight, maxHeight);
            typedArray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(
                widthMeasureSpec,
                maxHeight > 0 ? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) : heightMeasureSpec
        );
    }
}
