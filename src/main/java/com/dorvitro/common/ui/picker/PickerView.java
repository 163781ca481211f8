/*
 * Base class for the wheel-based pickers. Subclasses inflate their own wheels and use these
 * helpers to give them one shared look and to fill them with runs of consecutive numbers.
 */
package com.dorvitro.common.ui.picker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.aigestudio.wheelpicker.WheelPicker;
import com.dorvitro.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class PickerView extends LinearLayout {

    public PickerView(Context context) {
        super(context);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The default style runs first because applyDefaultStyle turns cyclic scrolling on, and the
     * flag given here has to override it.
     */
    protected void applyStyle(WheelPicker picker, boolean isCyclic) {
        applyDefaultStyle(picker);
        picker.setCyclic(isCyclic);
    }

    /**
     * Sizes are converted from dp so that they scale with screen density.
     */
    protected void applyDefaultStyle(WheelPicker picker) {
        picker.setSelectedItemTextColor(Color.parseColor("#125de6"));
        picker.setItemTextColor(Color.parseColor("#999999"));
        picker.setItemTextSize(DisplayUtils.dpToPx(16.0F));
        picker.setCurved(false);
        picker.setCyclic(true);
        picker.setVisibleItemCount(5);
        picker.setItemSpace(DisplayUtils.dpToPx(35.0F));
        picker.setIndicator(true);
        picker.setIndicatorSize(DisplayUtils.dpToPx(1.0F));
        picker.setIndicatorColor(Color.parseColor("#125de6"));
    }

    /**
     * Fills the wheel with start..end inclusive, each number followed by label; (1, 3, "") gives
     * "1", "2", "3", and start > end gives an empty list.
     */
    protected void populateRange(WheelPicker picker, int start, int end, String label) {
        List<String> ranges = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        for (int i = start; i <= end; ++i) {
            builder.setLength(0);
            builder.append(i);
            builder.append(label);
            ranges.add(builder.toString());
        }
        picker.setData(ranges);
    }
}
