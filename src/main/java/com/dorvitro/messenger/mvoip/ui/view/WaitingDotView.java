/*
 * Draws a row of three dots: one is full white and the others are translucent white. While it
 * runs, the bright dot moves to the next dot every 400 ms. The step runnable reposts itself on the
 * view's handler, and the running flag keeps it from being posted twice. release() and detaching
 * from the window remove it again. The measured size comes from a dot radius and gap given in dp,
 * plus padding.
 */
package com.dorvitro.messenger.mvoip.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Three dots shown while a call waits to be connected; one after the other lights up. init()
 * shows and starts them, release() stops and hides them.
 */
public class WaitingDotView extends View {
    private static final int DOT_COUNT = 3;
    private static final long STEP_MS = 400;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotRadius;
    private final float dotGap;
    private int litDot = 0;
    private boolean running;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // Counts 0, 1, 2, then back to 0, so each of the three dots is lit for one step in
            // turn.
            litDot = (litDot + 1) % DOT_COUNT;
            invalidate();
            // Reposts itself, so the cycle keeps going until release() or onDetachedFromWindow
            // removes the callback.
            postDelayed(this, STEP_MS);
        }
    };

    public WaitingDotView(Context context) {
        this(context, null);
    }

    public WaitingDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        dotRadius = 3 * density;
        dotGap = 8 * density;
        // The view stays hidden until init() is called.
        setVisibility(GONE);
    }

    public void init() {
        litDot = 0;
        setVisibility(VISIBLE);
        // Without this guard, a second init() would start a second chain of posts and the dots
        // would step twice as fast.
        if (!running) {
            running = true;
            postDelayed(step, STEP_MS);
        }
        invalidate();
    }

    public void release() {
        running = false;
        removeCallbacks(step);
        setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(step);
        running = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a density of 2, the radius is 6 and the gap is 16, so the width is 3*12 + 2*16 = 68
        // px plus the left and right padding.
        int width = (int) Math.ceil(DOT_COUNT * 2 * dotRadius + (DOT_COUNT - 1) * dotGap) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * dotRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getPaddingTop() + dotRadius;
        for (int index = 0; index < DOT_COUNT; index++) {
            paint.setColor(index == litDot ? Color.WHITE : Color.argb(0x66, 0xFF, 0xFF, 0xFF));
            // Each centre sits one diameter plus one gap after the previous one. With the numbers
            // above, the centres are at 6, 34 and 62 plus the left padding.
            float cx = getPaddingLeft() + dotRadius + index * (2 * dotRadius + dotGap);
            canvas.drawCircle(cx, cy, dotRadius, paint);
        }
    }
}
