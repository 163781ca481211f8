// Stand-in for com.aigestudio.wheelpicker.WheelPicker (cn.aigestudio.wheelpicker:WheelPicker,
// not served): a flat wheel of text items. It draws the visible items around the selected one
// (the selected one in its own colour, between indicator lines), scrolls by vertical drags,
// settles on the nearest item and reports it. Only the members the app calls.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List data = new ArrayList();
    private OnItemSelectedListener listener;
    private int selectedItemPosition;
    private boolean cyclic;
    private int visibleItemCount = 7;
    private int itemTextSize = 24;
    private int itemTextColor = Color.GRAY;
    private int selectedItemTextColor = Color.BLACK;
    private int itemSpace = 12;
    private boolean indicator;
    private int indicatorSize = 2;
    private int indicatorColor = Color.BLACK;
    private float downY;
    private float scrollOffset;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List data) {
        // A null list becomes an empty one here, whereas the library's setData throws a
        // NullPointerException for null.
        this.data = data == null ? new ArrayList() : data;
        selectedItemPosition = Math.max(0, Math.min(selectedItemPosition, this.data.size() - 1));
        requestLayout();
        invalidate();
    }

    public List getData() {
        return data;
    }

    /** Selects without telling the listener. */
    public void setSelectedItemPosition(int position, boolean animated) {
        selectedItemPosition = Math.max(0, Math.min(position, data.size() - 1));
        scrollOffset = 0;
        invalidate();
        if (animated) {
            notifySelected();
        }
    }

    /** Scrolls to the item and, like the end of a scroll, tells the listener. */
    public void setSelectedItemPosition(int position) {
        setSelectedItemPosition(position, true);
    }

    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /** The wheel is always drawn flat. */
    public void setCurved(boolean curved) {
    }

    public void setVisibleItemCount(int count) {
        visibleItemCount = count;
        requestLayout();
    }

    public void setItemTextSize(int size) {
        itemTextSize = size;
        requestLayout();
    }

    public int getItemTextSize() {
        return itemTextSize;
    }

    public void setItemTextColor(int color) {
        itemTextColor = color;
        invalidate();
    }

    public void setSelectedItemTextColor(int color) {
        selectedItemTextColor = color;
        invalidate();
    }

    public void setItemSpace(int space) {
        itemSpace = space;
        requestLayout();
    }

    public void setIndicator(boolean hasIndicator) {
        indicator = hasIndicator;
        invalidate();
    }

    public void setIndicatorSize(int size) {
        indicatorSize = size;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public Typeface getTypeface() {
        return paint.getTypeface();
    }

    private int itemHeight() {
        return Math.max(1, itemTextSize + itemSpace);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTextSize(itemTextSize);
        float textWidth = 0;
        for (Object item : data) {
            textWidth = Math.max(textWidth, paint.measureText(String.valueOf(item)));
        }
        int width = (int) textWidth + getPaddingLeft() + getPaddingRight();
        int height = itemHeight() * visibleItemCount + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data.isEmpty()) {
            return;
        }
        paint.setTextSize(itemTextSize);
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        int half = visibleItemCount / 2 + 1;
        for (int offset = -half; offset <= half; offset++) {
            int position = positionAt(selectedItemPosition + offset);
            if (position < 0) {
                continue;
            }
            float y = centerY + offset * itemHeight() + scrollOffset;
            paint.setColor(offset == 0 && scrollOffset == 0 ? selectedItemTextColor : itemTextColor);
            canvas.drawText(String.valueOf(data.get(position)), centerX, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
        if (indicator) {
            paint.setColor(indicatorColor);
            float top = centerY - itemHeight() / 2f;
            float bottom = centerY + itemHeight() / 2f;
            canvas.drawRect(0, top - indicatorSize, getWidth(), top, paint);
            canvas.drawRect(0, bottom, getWidth(), bottom + indicatorSize, paint);
        }
    }

    /** The data position shown at a wheel position; -1 past the ends of a wheel that isn't cyclic. */
    private int positionAt(int wheelPosition) {
        int size = data.size();
        if (cyclic) {
            return ((wheelPosition % size) + size) % size;
        }
        return wheelPosition >= 0 && wheelPosition < size ? wheelPosition : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollOffset = event.getY() - downY;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The selection moves by the drag distance rounded to whole items, and no fling or
                // scroll animation follows, unlike the library, which keeps scrolling with the
                // release velocity. For example, a 100 pixel drag upward with 36 pixel items gives
                // round(2.78) = 3, so the selection moves three items on.
                int steps = Math.round(-(event.getY() - downY) / itemHeight());
                int target = selectedItemPosition + steps;
                selectedItemPosition = cyclic ? positionAt(target) : Math.max(0, Math.min(target, data.size() - 1));
                scrollOffset = 0;
                invalidate();
                notifySelected();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void notifySelected() {
        if (listener != null && !data.isEmpty()) {
            listener.onItemSelected(this, data.get(selectedItemPosition), selectedItemPosition);
        }
    }
}
