/*
 * Base layout for the wheel pickers. It gives subclasses one shared look for every WheelPicker and
 * a helper that fills a wheel with formatted numbers.
 */
package com.dorvitro.messenger.ui.picker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.aigestudio.wheelpicker.WheelPicker;
import com.dorvitro.messenger.util.common.MediaUtil;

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
     * The style is applied first because applyDefaultStyle turns cyclic scrolling on; the flag
     * passed here then overrides it.
     */
    protected void setupPickerCyclic(WheelPicker pickerView, boolean isCyclic) {
        applyDefaultStyle(pickerView);
        pickerView.setCyclic(isCyclic);
    }

    protected void applyDefaultStyle(WheelPicker pickerView) {
        pickerView.setSelectedItemTextColor(Color.parseColor("#125de6"));
        pickerView.setItemTextColor(Color.parseColor("#999999"));
        pickerView.setItemTextSize(MediaUtil.dpToPx(16.0F));
        pickerView.setCurved(false);
        pickerView.setCyclic(true);
        pickerView.setVisibleItemCount(5);
        pickerView.setItemSpace(MediaUtil.dpToPx(35.0F));
        pickerView.setIndicator(true);
        pickerView.setIndicatorSize(MediaUtil.dpToPx(1.0F));
        pickerView.setIndicatorColor(Color.parseColor("#125de6"));
    }

    /**
     * Adds one label for each integer from start to end inclusive; with "%02d" and 0 to 3, the
     * wheel gets 00, 01, 02 and 03. An end below the start leaves the wheel empty.
     */
    protected void fillRange(WheelPicker wheelPicker, int start, int end, String format) {
        List<String> result = new ArrayList<>();
        for (int i = start; i <= end; i++) {
            result.add(String.format(format, i));
        }
        wheelPicker.setData(result);
    }

}
