/*
 * Stacks a crop view under a full-size overlay that darkens everything outside a centered circle,
 * marking the round area of the photo that is kept. The crop view publishes its crop radius
 * through getCropRadius, and each emitted value is passed to the overlay, which redraws with the
 * new radius; errors from that stream are dropped.
 */
package com.dorvitro.messenger.ui.channel.setting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.util.common.MediaUtil;

public class PhotoCropLayout extends FrameLayout {
    private PhotoCropView cropView;

    public PhotoCropLayout(@NonNull Context context) {
        this(context, null);
    }

    public PhotoCropLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoCropLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        cropView = new PhotoCropView(context);
        CircleView circleView = new CircleView(context);

        // FrameLayout's default params are MATCH_PARENT in both directions, so both children fill
        // the layout; the overlay is added second and is therefore drawn on top of the crop view.
        addView(cropView, generateDefaultLayoutParams());
        addView(circleView, generateDefaultLayoutParams());

        cropView.getCropRadius().subscribe(circleView::setCircleRadius, PhotoCropLayout::ignoreError);
    }

    public PhotoCropView getCropView() {
        return cropView;
    }

    /**
     * Empty, so a failing radius stream does not crash the view; the circle simply keeps its last
     * radius.
     */
    private static void ignoreError(Throwable e) {

    }

    private static class CircleView extends View {
        private Paint backgroundPaint;
        private Paint strokePaint;
        /**
         * Zero until the first radius arrives, in which case the whole view is covered by the
         * overlay.
         */
        private int circleRadius;
        private Path clipPath;
        private int overlayColor;

        public CircleView(Context context) {
            this(context, null);
        }

        public CircleView(Context context, @Nullable AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public CircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);

            init(context);
        }

        private void init(Context context) {
            backgroundPaint = new Paint();
            backgroundPaint.setColor(Color.TRANSPARENT);

            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setColor(ContextCompat.getColor(context, R.color.n_0_80));
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(MediaUtil.dpToPx(0.5f));

            clipPath = new Path();
            overlayColor = ContextCompat.getColor(context, R.color.n_5_40);
        }

        /**
         * Invalidates so onDraw runs again with the new radius.
         */
        public void setCircleRadius(int circleRadius) {
            this.circleRadius = circleRadius;

            invalidate();
        }

        @Override
        protected void onDraw(@NonNull Canvas canvas) {
            // Returns before the first layout, while the view has no size yet.
            if (this.getWidth() == 0 || this.getHeight() == 0)
                return;

            clipPath.reset();

            int circleX = this.getWidth() / 2;
            int circleY = this.getHeight() / 2;

            clipPath.addCircle(circleX, circleY, circleRadius, Path.Direction.CW);

            // Example: a 1080 by 1920 view with radius 400 puts the circle at (540, 960).
            // INVERSE_EVEN_ODD makes the path cover everything outside that circle, so the clip
            // below limits drawColor to the darkened surround and leaves the circle clear.
            clipPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
            canvas.drawPath(clipPath, backgroundPaint);

            canvas.clipPath(clipPath);
            canvas.drawColor(overlayColor);

            canvas.drawCircle(circleX, circleY, circleRadius, strokePaint);

            super.onDraw(canvas);
        }
    }
}
