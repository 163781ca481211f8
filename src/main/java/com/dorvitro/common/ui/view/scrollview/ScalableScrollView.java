/*
 * Nested scroll view that hosts a WebView and handles pinch-zoom and drag itself. Every touch goes
 * through dispatchTouchEvent to handleTouch. handleTouch tracks drag deltas, feeds the
 * ScaleGestureDetector and hands moves over 10 px to scrollContent before normal dispatch
 * continues. Scale callbacks zoom the WebView through applyZoom. setWebViewToScalable must be
 * called before touches arrive, since these steps use scaleDetector and webView without null
 * checks.
 */
package com.dorvitro.common.ui.view.scrollview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.webkit.WebView;

import androidx.core.widget.NestedScrollView;

import com.pridalio.android.toastappbase.log.BaseLog;

/**
 * {@link ScalableScrollView}는 자식 뷰로 {@link WebView}만을 가져야 함
 * {@link ScalableScrollView}는 {@link ScaleGestureDetector}를 사용해서 pinch-to-zoom 제스쳐를 직접 다루어야 함
 */
public class ScalableScrollView extends NestedScrollView implements ScaleGestureDetector.OnScaleGestureListener {
    private float lastTouchY = 0;
    private float lastTouchX = 0;
    private WebView webView;
    private ScaleGestureDetector scaleDetector;

    public ScalableScrollView(Context context) {
        super(context);
    }

    public ScalableScrollView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ScalableScrollView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    public void setWebViewToScalable(WebView webView) {
        scaleDetector = new ScaleGestureDetector(getContext(), this);
        this.webView = webView;

        // Below Lollipop, built-in zoom lets the WebView pinch by itself, since applyZoom does
        // nothing there; on-screen zoom buttons stay hidden either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.webView.getSettings().setBuiltInZoomControls(false);
        } else {
            this.webView.getSettings().setBuiltInZoomControls(true);
        }
        this.webView.getSettings().setDisplayZoomControls(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // handleTouch's result is ignored; the event always reaches the superclass too.
        handleTouch(ev);
        return super.dispatchTouchEvent(ev);
    }

    private boolean handleTouch(MotionEvent ev) {
        float distanceY = 0;
        float distanceX = 0;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = ev.getY();
                lastTouchX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Both coordinates at 0 marks the reset state set on ACTION_UP, so the first move
                // after it yields no distance.
                boolean notFirstDrag = (lastTouchY != 0 || lastTouchX != 0);

                if (notFirstDrag) {
                    // Distance is previous minus current, so with last Y 500 and now 480,
                    // distanceY is 20. The last point updates on every move, so moves of 10 px or
                    // less are dropped, not summed.
                    distanceY = lastTouchY - ev.getY();
                    distanceX = lastTouchX - ev.getX();
                }

                lastTouchY = ev.getY();
                lastTouchX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                lastTouchY = 0;
                lastTouchX = 0;
                break;
            default:
                break;
        }

        scaleDetector.onTouchEvent(ev);

        if (Math.abs(distanceY) > 10 || Math.abs(distanceX) > 10) {
            return scrollContent(distanceX, distanceY);
        }

        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        BaseLog.v("onScaleBegin");
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Returning true makes the detector measure the next factor from this event, so each
        // factor is relative to the previous onScale call.
        float factor = detector.getScaleFactor();
        BaseLog.v("onScale : " + factor);
        applyZoom(factor);
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        BaseLog.v("onScaleEnd");
    }

    private void applyZoom(float factor) {
        // ignore abnormal scale factors
        if (factor < 0.01) {
            return;
        }

        if (factor > 100) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.zoomBy(factor);
        }
    }

    private boolean scrollContent(float distanceX, float distanceY) {
        boolean isScrolled = false;

        // Vertical moves scroll this container only while it and the WebView can both still scroll
        // that way; otherwise a negative distanceY goes to the WebView. Horizontal moves always go
        // to the WebView, and only container scrolling returns true.
        if (canScrollVertically(1) && webView.canScrollVertically(1) && distanceY > 0) {
            scrollBy(0, (int) distanceY);
            isScrolled = true;
        } else if (canScrollVertically(-1) && webView.canScrollVertically(-1) && distanceY < 0) {
            scrollBy(0, (int) distanceY);
            isScrolled = true;
        } else if (webView.canScrollVertically(-1) && distanceY < 0) {
            webView.scrollBy(0, (int) distanceY);
        }

        if (webView.canScrollHorizontally(1) && distanceX > 0) {
            webView.scrollBy((int) distanceX, 0);
        } else if (webView.canScrollHorizontally(-1) && distanceX < 0) {
            webView.scrollBy((int) distanceX, 0);
        }

        return isScrolled;
    }
}
