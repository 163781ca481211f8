/*
 * Limits the width and height a LinearLayout is measured with by narrowing the incoming measure
 * specs before LinearLayout measures its children. The limits come from XML attributes, and the
 * right margin can also be changed at runtime, which requests a new layout. Width first loses the
 * fixed left and right margins and is then capped at maxWidth; height is capped at maxHeight.
 */
package com.dorvitro.messenger.ui.common.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorvitro.messenger.R;

/**
 * 최대 가로와 세로 길이를 제한할 수 있다.
 */
public class LimitedLinearLayout extends LinearLayout {

    /**
     * A value of 0 means no cap for maxWidth and maxHeight, and no reserved space for either
     * margin.
     */
    private int maxWidth;
    private int maxHeight;
    private int fixedLeftMarginInParent;
    private int fixedRightMarginInParent;

    public LimitedLinearLayout(Context context) {
        super(context);
        init(context, null);
    }

    public LimitedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LimitedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        int[] attributes = R.styleable.LimitedLayout;
        Resources.Theme theme = context.getTheme();
        final TypedArray attributeArray = theme.obtainStyledAttributes(attrs, attributes, -1, -1);
        maxWidth = attributeArray.getDimensionPixelSize(3, 0);
        maxHeight = attributeArray.getDimensionPixelSize(2, 0);
        fixedLeftMarginInParent = attributeArray.getDimensionPixelSize(0, 0);
        fixedRightMarginInParent = attributeArray.getDimensionPixelSize(1, 0);
        attributeArray.recycle();
    }

    public void setFixedRightMarginInParent(int pixel) {
        if (fixedRightMarginInParent == pixel) {
            return;
        }
        fixedRightMarginInParent = pixel;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup parent = (ViewGroup) getParent();
        // Applied only once the view has a parent. Example: a spec of 1080 with margins 100 and
        // 200 becomes AT_MOST 780, and a maxWidth of 600 then lowers it to AT_MOST 600.
        if (parent != null && (fixedLeftMarginInParent != 0 || fixedRightMarginInParent != 0)) {
            int parentWidthSpec = MeasureSpec.getSize(widthMeasureSpec) - fixedLeftMarginInParent - fixedRightMarginInParent;
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(parentWidthSpec, MeasureSpec.AT_MOST);
        }
        // When the size is already within the cap, the original mode, such as EXACTLY, is kept.
        if (maxWidth > 0 && MeasureSpec.getSize(widthMeasureSpec) > maxWidth) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);
        }

        if (maxHeight > 0 && MeasureSpec.getSize(heightMeasureSpec) > maxHeight) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
