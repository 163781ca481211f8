/*
 * Lets the user zoom an image through PhotoView and also drag the whole view by its translation,
 * to choose the square region cut out by getCroppedBitmap. setFrame recomputes the crop radius,
 * the letterbox offsets and the base translations on every layout and publishes the radius.
 * onTouch first hands each event to the PhotoView attacher, then sends single-pointer events
 * through handleTouchEvent and moveBy. moveBy clamps each axis separately, using the out-of-bounds
 * predicates below. getCroppedBitmap renders the drawable with the display matrix and cuts a
 * square of side 2 × cropRadius, shifted by the current translation.
 */
package com.dorvitro.messenger.ui.channel.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.dorvitro.messenger.util.common.MediaUtil;
import com.github.chrisbanes.photoview.PhotoView;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class PhotoCropView extends PhotoView implements View.OnTouchListener {
    /**
     * Upper limit on the crop radius, 160dp in pixels. At a density of 3 this is 480px.
     */
    public static final int maxCropRadius = MediaUtil.dpToPx(160.0F);

    /**
     * Copy of the display rect from the last layout that changed it. The gap checks compare the
     * current width and height against it to detect that the zoom has not changed since then.
     */
    private RectF cropRect;
    private float baseTranslationX = 0.0f;
    private float baseTranslationY = 0.0f;
    /**
     * Stays -1 until setFrame sees a non-null display rect. After that it holds half of the empty
     * space beside the image, or 0.
     */
    private float horizontalOffset = -1.0f;
    private float verticalOffset = -1.0f;
    /**
     * A PublishSubject, so a subscriber only receives radii emitted after it subscribes.
     */
    private PublishSubject<Integer> cropRadiusSubject;
    private int cropRadius;
    private boolean isDragging;
    private float lastX;
    private float lastY;
    /**
     * -1 means no finger is being tracked. pointerIndex is the position of the tracked finger in
     * the current event.
     */
    private int activePointerId;
    private int pointerIndex;
    /**
     * Minimum finger travel, in pixels, before a move counts as a drag.
     */
    private int touchSlop;

    public PhotoCropView(Context context) {
        this(context, null);
    }

    public PhotoCropView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public PhotoCropView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        this.cropRadius = maxCropRadius;
        this.cropRadiusSubject = PublishSubject.create();
        this.activePointerId = -1;
        this.pointerIndex = 0;
        init(context);
    }

    private void init(Context context) {
        setOnTouchListener(this);
        // Lets a parent such as a pager take over the gesture when the image is already at its
        // edge.
        setAllowParentInterceptOnEdge(true);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public Observable<Integer> getCropRadius() {
        // hide() exposes values only, so callers cannot push radii into the subject.
        return cropRadiusSubject.hide();
    }

    public Bitmap getCroppedBitmap() {
        // The full content-sized snapshot is recycled once the square has been cut from it.
        Bitmap cropBitmap = drawViewToBitmap(getViewContentWidth(this), getViewContentHeight(this));
        Bitmap result = cropCenterSquare(cropBitmap);
        cropBitmap.recycle();
        return result;
    }

    private Bitmap cropCenterSquare(Bitmap cropBitmap) {
        // Example: a 1080×1080 snapshot, cropRadius 360 and translationX 0 give x = 540 − 360 =
        // 180 and a 720px side. With translationX 50, x becomes 130. Bitmap.createBitmap throws if
        // the square does not fit inside the snapshot.
        int x = (int) (cropBitmap.getWidth() / 2f - cropRadius - getTranslationX());
        int y = (int) (cropBitmap.getHeight() / 2f - cropRadius - getTranslationY());
        return Bitmap.createBitmap(cropBitmap, x, y, cropRadius * 2, cropRadius * 2);
    }

    /**
     * Draws the image drawable with the view's matrix into a bitmap of the given size.
     */
    private Bitmap drawViewToBitmap(int w, int h) {
        Matrix matrix = new Matrix();
        // The display matrix holds the attacher's zoom and pan but not the view's own translation,
        // which is why cropCenterSquare subtracts the translation separately.
        getDisplayMatrix(matrix);

        Drawable drawable = getDrawable();

        // ARGB_4444 uses 16 bits per pixel, half the memory of ARGB_8888, with coarser color.
        Bitmap snapshot = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(snapshot);
        canvas.setMatrix(matrix);
        drawable.draw(canvas);

        return snapshot;
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // Runs on every layout, so the radius and offsets follow size changes.
        boolean changed = super.setFrame(l, t, r, b);

        RectF displayRect = getDisplayRect();

        if (cropRect == null || !cropRect.equals(displayRect)) {
            cropRect = new RectF(getDisplayRect());
        }

        if (displayRect != null) {
            // Example: a 1080×720 display rect gives min(1080, 720) / 2 = 360, and min(480, 360) =
            // 360 at density 3.
            cropRadius = Math.min(maxCropRadius, (int) Math.min(displayRect.width(), displayRect.height()) / 2);
            cropRadiusSubject.onNext(cropRadius);

            int width = getViewContentWidth(this);
            int height = getViewContentHeight(this);

            // Example: view width 1080 and crop rect width 900 give horizontalOffset 90. An image
            // as wide as the view, or wider, gives 0.
            horizontalOffset = width > cropRect.width() ? (width - cropRect.width()) / 2 : 0.0f;
            verticalOffset = height > cropRect.height() ? (height - cropRect.height()) / 2 : 0.0f;
            // With the numbers above and radius 360: 540 − 360 − 90 = 90.
            baseTranslationX = width / 2f - cropRadius - horizontalOffset;
            baseTranslationY = height / 2f - cropRadius - verticalOffset;
            BaseLog.v("verticalOffset : " + verticalOffset);
        }

        return changed;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // The attacher sees each event first, so pinch zoom keeps working, and its result is what
        // this method returns.
        boolean result = getAttacher().onTouch(v, ev);

        if (ev.getPointerCount() == 1) {
            handleTouchEvent(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            // Continue the drag from the finger that stays down.
            int newIndex = ev.getActionIndex() == 0 ? 1 : 0;
            activePointerId = ev.getPointerId(newIndex);
            // After the lift, the remaining finger is at index 0 in the next event.
            pointerIndex = 0;
            // Translation is added, as in handleTouchEvent, so that lastX and lastY stay in the
            // same frame as the next event's coordinates.
            lastX = ev.getX(newIndex) + getTranslationX();
            lastY = ev.getY(newIndex) + getTranslationY();
        }

        invalidate();
        return result;
    }

    private void handleTouchEvent(MotionEvent ev) {
        int motionAction = ev.getAction();
        // Event coordinates are relative to the view, which itself moves by its translation.
        // Adding the translation keeps dx and dy tied to the finger rather than to the moving
        // view.
        float x = getPointerX(ev) + getTranslationX();
        float y = getPointerY(ev) + getTranslationY();

        switch (motionAction & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                activePointerId = ev.getPointerId(0);

                isDragging = false;
                lastX = x;
                lastY = y;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                float dx = x - lastX;
                float dy = y - lastY;

                if (!isDragging) {
                    double distance = Math.sqrt(dx * dx + dy * dy);
                    // Checked only until the drag starts. After that, every move is applied.
                    isDragging = (distance >= touchSlop);
                }

                if (isDragging) {
                    moveBy(dx, dy);
                    // lastX and lastY are updated only while dragging, so small moves below the
                    // slop add up until they pass it.
                    lastX = x;
                    lastY = y;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                activePointerId = -1;
                if (isDragging) {
                    lastX = x;
                    lastY = y;
                }
                break;
            }
        }

        // Finds the tracked finger's index for the next event. findPointerIndex returns -1 when
        // the id is absent, and getPointerX and getPointerY then fall back to the first pointer.
        int pointerId = activePointerId != -1 ? activePointerId : 0;
        pointerIndex = ev.findPointerIndex(pointerId);
    }

    private float getPointerX(MotionEvent ev) {
        try {
            return ev.getX(pointerIndex);
        } catch (IllegalArgumentException e) {
            // An invalid index makes getX throw IllegalArgumentException, which is caught here to
            // use the primary pointer instead.
            return ev.getX();
        }
    }

    private float getPointerY(MotionEvent ev) {
        try {
            return ev.getY(pointerIndex);
        } catch (IllegalArgumentException e) {
            return ev.getY();
        }
    }

    private void moveBy(float deltaX, float deltaY) {
        RectF displayRect = getDisplayRect();
        int w = getViewContentWidth(this);
        int h = getViewContentHeight(this);

        clampTranslationX(deltaX, displayRect, w);
        clampTranslationY(deltaY, displayRect, h);
    }

    private void clampTranslationX(float deltaX, RectF displayRect, int w) {
        float x = getTranslationX();
        // Limit on translation: when zoomed in and wider than the view, the base translation plus
        // the gap; otherwise half the image width minus the radius. Example: width 900 and radius
        // 360 give tx = 90.
        float tx = getAttacher().getScale() > 1 && displayRect.width() > w ? baseTranslationX + horizontalOffset :
                displayRect.width() / 2 - cropRadius;

        float translationX = x + deltaX;

        // The left test runs first. A rightward move is capped at tx, and a leftward move from a
        // positive translation stops at 0. The right branch mirrors this with −tx.
        if (isOutOfBoundsLeft(deltaX, displayRect, w, x)) {
            translationX = deltaX > 0 ? Math.min(tx, translationX) : Math.max(0, translationX);
        } else if (isOutOfBoundsRight(deltaX, displayRect, w, x)) {
            translationX = deltaX < 0 ? Math.max(-tx, translationX) : Math.min(0, translationX);
        }

        setTranslationX(translationX);
    }

    private boolean isOutOfBoundsLeft(float delta, RectF displayRect, int w, float x) {
        // True if any one condition holds. x > 0 means the view is already shifted right, so any
        // move is clamped.
        return isAtLeftEdge(delta, displayRect)
                || isInsideLeftGap(delta, displayRect)
                || isPastLeftBound(delta, displayRect, w)
                || x > 0;
    }

    private boolean isAtLeftEdge(float delta, RectF displayRect) {
        return isRoughlyEqual(displayRect.left, 0.0f) && delta > 0;
    }

    private boolean isInsideLeftGap(float delta, RectF displayRect) {
        // Matches an image still at its layout width whose left edge sits exactly at the letterbox
        // gap.
        return delta > 0
                && !isRoughlyEqual(horizontalOffset, 0.0f)
                && isRoughlyEqual(displayRect.left, horizontalOffset)
                && isRoughlyEqual(displayRect.width(), cropRect.width());
    }

    private boolean isPastLeftBound(float delta, RectF displayRect, int w) {
        // Moving right while the image is narrower than the view, or while its left edge is inside
        // the gap.
        return delta > 0 && (w > displayRect.width() || displayRect.left < horizontalOffset);
    }

    private boolean isOutOfBoundsRight(float delta, RectF displayRect, int w, float x) {
        return isAtRightEdge(delta, displayRect, w)
                || isInsideRightGap(delta, displayRect, w)
                || isPastRightBound(delta, displayRect, w)
                || x < 0;
    }

    private boolean isAtRightEdge(float delta, RectF displayRect, int w) {
        return isRoughlyEqual(displayRect.right, w) && delta < 0;
    }

    private boolean isInsideRightGap(float delta, RectF displayRect, int w) {
        return delta < 0
                && !isRoughlyEqual(horizontalOffset, 0.0f)
                && isRoughlyEqual(displayRect.right, w - horizontalOffset)
                && isRoughlyEqual(displayRect.width(), cropRect.width());
    }

    private boolean isPastRightBound(float delta, RectF displayRect, int w) {
        // Moving left while the image is narrower than the view, or while its right edge extends
        // past the right gap.
        return delta < 0 && (w > displayRect.width() || displayRect.right > w - horizontalOffset);
    }

    private void clampTranslationY(float deltaY, RectF displayRect, int h) {
        float y = getTranslationY();
        // Same rule as tx, for the vertical axis: the base translation plus the gap when zoomed in
        // and taller than the view; otherwise half the image height minus the radius.
        float ty = getAttacher().getScale() > 1 && displayRect.height() > h ? baseTranslationY + verticalOffset :
                displayRect.height() / 2 - cropRadius;

        float translationY = y + deltaY;

        if (isOutOfBoundsTop(deltaY, displayRect, h, y)) {
            translationY = deltaY > 0 ? Math.min(ty, translationY) : Math.max(0, translationY);
        } else if (isOutOfBoundsBottom(deltaY, displayRect, h, y)) {
            translationY = deltaY < 0 ? Math.max(-ty, translationY) : Math.min(0, translationY);
        }

        setTranslationY(translationY);
    }

    private boolean isOutOfBoundsTop(float delta, RectF displayRect, int h, float y) {
        return isAtTopEdge(delta, displayRect)
                || isInsideTopGap(delta, displayRect)
                || isPastTopBound(delta, displayRect, h)
                || y > 0;
    }

    private boolean isAtTopEdge(float delta, RectF displayRect) {
        return isRoughlyEqual(displayRect.top, 0.0f) && delta > 0;
    }

    private boolean isInsideTopGap(float delta, RectF displayRect) {
        return delta > 0
                && !isRoughlyEqual(verticalOffset, 0.0f)
                && isRoughlyEqual(displayRect.top, verticalOffset)
                && isRoughlyEqual(displayRect.height(), cropRect.height());
    }

    private boolean isPastTopBound(float delta, RectF displayRect, int h) {
        return delta > 0 && (h > displayRect.height() || displayRect.top < verticalOffset);
    }

    private boolean isOutOfBoundsBottom(float delta, RectF displayRect, int h, float y) {
        return isAtBottomEdge(delta, displayRect, h)
                || isInsideBottomGap(delta, displayRect, h)
                || isPastBottomBound(delta, displayRect, h)
                || y < 0;
    }

    private boolean isAtBottomEdge(float delta, RectF displayRect, int h) {
        return isRoughlyEqual(displayRect.bottom, h) && delta < 0;
    }

    private boolean isInsideBottomGap(float delta, RectF displayRect, int h) {
        return delta < 0
                && !isRoughlyEqual(verticalOffset, 0.0f)
                && isRoughlyEqual(displayRect.bottom, h - verticalOffset)
                && isRoughlyEqual(displayRect.height(), cropRect.height());
    }

    private boolean isPastBottomBound(float delta, RectF displayRect, int h) {
        return delta < 0 && (h > displayRect.height() || displayRect.bottom > h - verticalOffset);
    }

    /**
     * PRIVATE HELPER METHODS
     */
    private static int getViewContentWidth(ImageView view) {
        // Content size excludes padding, so the crop math works in the drawable's own area.
        return view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
    }

    private static int getViewContentHeight(ImageView view) {
        return view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
    }

    private static boolean isRoughlyEqual(float a, float b) {
        // Compares after rounding to whole pixels. For example, 89.6 and 90.4 both round to 90 and
        // count as equal.
        return Math.round(a) == Math.round(b);
    }
}
