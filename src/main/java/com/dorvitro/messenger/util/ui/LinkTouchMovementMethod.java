/*
 * Replaces LinkMovementMethod's own link handling with a gesture detector, so links fire only on a
 * confirmed single tap and long presses reach the parent view. onTouchEvent records the current
 * TextView and text in fields and feeds the event to the detector; the listener then reads those
 * fields to find the span under the tap. URL spans are routed through DorvitroNavigator with the
 * tenant id, while other clickable spans run their own onClick.
 */
package com.dorvitro.messenger.util.ui;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;

public class LinkTouchMovementMethod extends LinkMovementMethod {
    private Context context;
    private String tenantId;
    private TextView textView;
    private Spannable spannable;
    private GestureDetectorCompat gestureDetector;

    public LinkTouchMovementMethod(Context context, String tenantId) {
        this.context = context;
        this.tenantId = tenantId;
        // The listener field is initialized before this constructor body runs, so it is non-null
        // when handed to the detector.
        this.gestureDetector = new GestureDetectorCompat(context, gestureListener);
    }

    GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            if (textView != null && spannable != null) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Converts the touch point to layout coordinates by removing padding and adding
                // scroll, e.g. x=50 with 16 left padding and no scroll becomes 34, which is then
                // mapped to a line and a character offset.
                x -= textView.getTotalPaddingLeft();
                y -= textView.getTotalPaddingTop();
                x += textView.getScrollX();
                y += textView.getScrollY();

                Layout layout = textView.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // URLSpans go to DorvitroNavigator rather than their own onClick; other
                // ClickableSpans run their own handler.
                URLSpan[] spans = spannable.getSpans(off, off, URLSpan.class);
                if (spans.length != 0) {
                    DorvitroNavigator.navigateTo(context, spans[0].getURL(), tenantId);
                    return true;
                } else {
                    ClickableSpan[] clickSpans = spannable.getSpans(off, off, ClickableSpan.class);
                    if (clickSpans.length != 0) {
                        clickSpans[0].onClick(textView);
                        return true;
                    }
                    return super.onSingleTapConfirmed(event);
                }
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (textView == null) {
                return;
            }

            // Forwards the long press to the parent view's long-click handling instead of acting
            // on the span under the finger.
            if (textView.getParent() != null) {
                ((ViewGroup) textView.getParent()).performLongClick();
            }

            super.onLongPress(e);
        }

    };

    /**
     * Returns the detector's result instead of calling super, so the base class never handles link
     * clicks itself; the stored widget and buffer are overwritten on every event.
     */
    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        textView = widget;
        spannable = buffer;
        return gestureDetector.onTouchEvent(event);
    }
}
