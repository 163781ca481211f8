// Stand-in for com.github.chrisbanes.photoview.PhotoViewAttacher (com.github.chrisbanes:PhotoView,
// not served): the touch handling and matrices of a PhotoView. The base matrix fits the image
// into the view (centred); the zoom matrix scales (between 1 and the maximum scale) and pans it,
// kept so the image doesn't leave its fitted place.
package com.github.chrisbanes.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener {

    private static final float DOUBLE_TAP_SCALE = 1.75f;

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private float maxScale = 3.0f;
    private boolean allowParentInterceptOnEdge = true;

    PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                // Panning follows the finger only and stops on release, whereas the library also
                // flings the image with the release velocity.
                suppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                ViewParent parent = imageView.getParent();
                if (allowParentInterceptOnEdge && parent != null && isAtHorizontalEdge(distanceX)) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // This toggles between 1 and 1.75 (or the maximum, if that is smaller) and jumps
                // there at once. The library instead animates the zoom and steps from 1 to the
                // medium scale 1.75, then to the maximum, then back to 1.
                float target = getScale() < DOUBLE_TAP_SCALE ? Math.min(DOUBLE_TAP_SCALE, maxScale) : 1.0f;
                zoomBy(target / getScale(), e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return imageView.performClick();
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (imageView.getDrawable() == null) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && v.getParent() != null) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        boolean handled = scaleDetector.onTouchEvent(ev);
        handled |= gestureDetector.onTouchEvent(ev);
        return handled;
    }

    /** The zoom: 1 is the fitted image. */
    public float getScale() {
        suppMatrix.getValues(values);
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X]
                + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    void setMaximumScale(float maximumScale) {
        // This only refuses values up to 1. The library also throws unless the maximum exceeds its
        // medium scale, 1.75 by default, so 1.5 passes here but not there.
        if (maximumScale <= 1.0f) {
            throw new IllegalArgumentException("Maximum scale must be greater than the minimum scale 1");
        }
        maxScale = maximumScale;
    }

    void setAllowParentInterceptOnEdge(boolean allow) {
        allowParentInterceptOnEdge = allow;
    }

    /** Fits a new image or view size again, at scale 1. */
    void update() {
        baseMatrix.reset();
        suppMatrix.reset();
        Drawable drawable = imageView.getDrawable();
        int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF displayRect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getDrawMatrix().mapRect(displayRect);
        return displayRect;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = getScale() * factor;
        if (scale < 1.0f) {
            factor = 1.0f / getScale();
        } else if (scale > maxScale) {
            factor = maxScale / getScale();
        }
        suppMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    /** Keeps the zoomed image over its fitted place (centred where it is smaller), then shows it. */
    private void applyMatrix() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            RectF fitted = fittedRect();
            suppMatrix.postTranslate(clamp(rect.left, rect.right, fitted.left, fitted.right),
                    clamp(rect.top, rect.bottom, fitted.top, fitted.bottom));
        }
        imageView.setImageMatrix(getDrawMatrix());
    }

    /** The shift that brings [start, end] back to cover [min, max] (or to centre on it). */
    private static float clamp(float start, float end, float min, float max) {
        if (end - start <= max - min) {
            return (min + max) / 2 - (start + end) / 2;
        }
        if (start > min) {
            return min - start;
        }
        if (end < max) {
            return max - end;
        }
        return 0;
    }

    /** Where the image sits at scale 1. */
    private RectF fittedRect() {
        Drawable drawable = imageView.getDrawable();
        RectF fitted = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        baseMatrix.mapRect(fitted);
        return fitted;
    }

    private boolean isAtHorizontalEdge(float distanceX) {
        RectF rect = getDisplayRect();
        RectF fitted = fittedRect();
        return rect != null && (distanceX < 0 ? Math.round(rect.left) >= Math.round(fitted.left)
                : Math.round(rect.right) <= Math.round(fitted.right));
    }
}
