/*
 * Fills a right triangle spanning the view's bounds, drawn as the tip of a speech bubble, in a
 * color taken from the XML attribute, a default color resource, or setCapColor. The path is
 * rebuilt on each size change and drawn with one reused fill paint, so onDraw only replays it.
 */
package com.dorvitro.messenger.ui.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.core.content.res.ResourcesCompat;

import com.dorvitro.messenger.R;

/**
 * 말풍선의 꼭지 부분을 삼각형으로 그리는 뷰
 */
public class BubbleCapView extends View {

    private Path path;
    private Paint paint;
    private int capColor;

    public BubbleCapView(Context context) {
        super(context);
        init(context, null);
    }

    public BubbleCapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BubbleCapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Takes a color resource id, not a color int, and resolves it against the current resources
     * before updating the paint and redrawing.
     */
    public void setCapColor(@ColorRes int colorId) {
        this.capColor = ResourcesCompat.getColor(getResources(), colorId, null);
        paint.setColor(capColor);
        invalidate();
    }

    private void init(Context context, AttributeSet attrs) {
        // Without attributes, or when the attribute is unset, the color comes from the a_10 color
        // resource.
        if (attrs == null) {
            capColor = getDefaultCapColor();
        } else {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BubbleCapView);
            capColor = a.getColor(0, getDefaultCapColor());
            a.recycle();
        }

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(capColor);

        path = new Path();
    }

    private int getDefaultCapColor() {
        return ResourcesCompat.getColor(getResources(), R.color.a_10, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero or negative size keeps the previous path, which starts out empty.
        if (w <= 0 || h <= 0) return;

        path.rewind();
        // For w = 20 and h = 10 the corners are (0,0), (20,0) and (20,10), so the right angle is
        // at the top-right and the diagonal edge runs from top-left to bottom-right.
        path.moveTo(0, 0);
        path.lineTo(w, 0);
        path.lineTo(w, h);
        path.lineTo(0, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }
}
