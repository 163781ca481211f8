/*
 * Draws 150 white circles that fall down the view, redrawing itself in a loop. Each onDraw moves
 * and paints every flake, then posts a Runnable 5 ms later that invalidates the view, which
 * triggers the next onDraw. Flakes are rebuilt when the view size changes. They are also created
 * on the first draw if no size change has happened yet.
 */
package com.dorvitro.messenger.ui.common.snow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Animated snow, that can be used as a custom view in your xml.
 */

public class SnowView extends View {

    private Snowflake flakes[];
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };

    public SnowView(Context context) {
        super(context);
    }

    public SnowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SnowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void initFlakes(int w, int h) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

        // All 150 flakes share the single Paint created above.
        flakes = new Snowflake[150];

        for (int i = 0; i < flakes.length; i++) {
            flakes[i] = Snowflake.create(w, h, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Rebuilding only on a real size change keeps flake positions across layout passes that
        // report the same size.
        if (w != oldw || h !=oldh) {
            initFlakes(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (flakes == null) {
            initFlakes(canvas.getWidth(), canvas.getHeight());
        }

        for (Snowflake flake : flakes) {
            flake.draw(canvas);
        }

        // This posted invalidate is what keeps the animation going. Each frame schedules the next,
        // so frames follow as fast as drawing allows, after at least a 5 ms gap.
        getHandler().postDelayed(runnable, 5);
    }

}
