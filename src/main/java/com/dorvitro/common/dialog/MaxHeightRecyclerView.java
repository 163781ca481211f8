/*
 * A RecyclerView that caps its measured height at a maxHeight read from the MaxHeightScrollView
 * styleable. The cap is read once, at construction, from the XML attributes. onMeasure replaces
 * the incoming height spec with an AT_MOST spec whenever the cap is positive.
 */
package com.dorvitro.common.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.common.ui.R;

public class MaxHeightRecyclerView extends RecyclerView {
    private int maxHeight;

    /**
     * This constructor receives no attributes, so maxHeight stays 0 and no cap applies.
     */
    public MaxHeightRecyclerView(Context context) {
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

    private void initialize(final Context context, final AttributeSet attrs) {
        if(attrs != null) {
            final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView);
            // getLayoutDimension also accepts match_parent or wrap_content, which come back as
            // negative constants and so switch off the cap in onMeasure.
            this.maxHeight = array.getLayoutDimension(R.styleable.MaxHeightScrollView_maxHeight, this.maxHeight);
            array.recycle();
        }
    }

    @Override
    protected void onMeasure(final int widthSpec, final int heightSpec) {
        // For example, a maxHeight of 300px gives AT_MOST 300, so a list that needs 800px is
        // measured at no more than 300px, while a 120px list stays at 120px.
        super.onMeasure(widthSpec, this.maxHeight > 0 ? MeasureSpec.makeMeasureSpec(this.maxHeight, MeasureSpec.AT_MOST) : heightSpec);
    }
}
