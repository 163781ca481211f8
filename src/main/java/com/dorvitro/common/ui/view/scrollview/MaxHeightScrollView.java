/*
 * Scroll view whose measured height is capped by a maxHeight attribute read from XML, so short
 * content wraps and longer content scrolls within the cap.
 */
package com.dorvitro.common.ui.view.scrollview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.dorvitro.common.ui.R;

/**
 * MaxHeight scroll view
 */
public class MaxHeightScrollView extends ScrollView {
    private int maxHeight;
    private final int defaultHeight = 200;

    public MaxHeightScrollView(Context context) {
        super(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are not read in the layout editor; there, and with the single-argument
        // constructor, maxHeight keeps its default of 0.
        if (!isInEditMode()) {
            init(context, attrs);
        }
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            init(context, attrs);
        }
    }

    private void init(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray array = context.obtainStyledAttributes(attributeSet, R.styleable.MaxHeightScrollView);
            maxHeight = array.getDimensionPixelSize(R.styleable.MaxHeightScrollView_maxHeight, defaultHeight);
            array.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is replaced by AT_MOST maxHeight: with maxHeight 300 px and
        // content 800 px tall, the view measures 300 and scrolls.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
    }
}
