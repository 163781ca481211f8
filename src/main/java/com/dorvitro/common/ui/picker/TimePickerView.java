/*
 * Shows AM/PM, hour and minute wheels and reports the chosen time as an hour and a minute through
 * an optional listener. setHourOfDay splits a 24-hour value into the AM/PM wheel and a 12-hour
 * position. onItemSelected rebuilds the 24-hour value only while the AM/PM wheel is shown. Minutes
 * move in steps of five, so the wheel position times five gives the minute.
 */
package com.dorvitro.common.ui.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.annotation.Nullable;

import com.aigestudio.wheelpicker.WheelPicker;
import com.dorvitro.common.ui.R;
import com.dorvitro.common.ui.viewbinding.TimePickerBinding;

import java.util.Arrays;
import java.util.List;

public class TimePickerView extends PickerView implements WheelPicker.OnItemSelectedListener {

    private TimePickerBinding binding;

    @Nullable
    private OnTimeChangedListener timeChangedListener;

    /**
     * Hour as an hour-wheel position (0-11, where position 0 is labelled 12), set by setHourOfDay
     * and by wheel selections.
     */
    private int hourOfDay;
    private int minuteOfHour;
    private String amText = "";
    private String pmText = "";
    private boolean isAm = true;

    public TimePickerView(Context context) {
        super(context);
        init(context);
    }

    public TimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        binding = TimePickerBinding.inflate(inflater, this, true);

        // The AM/PM wheel is not cyclic, so scrolling stops at its two entries.
        applyStyle(binding.amPmPicker, false);
        applyDefaultStyle(binding.hourPicker);
        applyDefaultStyle(binding.minutePicker);

        List<String> days = Arrays.asList(getString(R.string.am), getString(R.string.pm));
        binding.amPmPicker.setData(days);

        // 12 comes first so that position 0 stands for both midnight and noon, while positions
        // 1-11 match the hour they show.
        List<Integer> hours = Arrays.asList(12,1,2,3,4,5,6,7,8,9,10,11);
        binding.hourPicker.setData(hours);

        List<Integer> minutes = Arrays.asList(0,5,10,15,20,25,30,35,40,45,50,55);
        binding.minutePicker.setData(minutes);

        // Starts at 12:30 in the afternoon: setHourOfDay(12) selects PM and hour position 0, which
        // is labelled 12.
        setHourOfDay(12);
        setMinuteOfHour(30);

        binding.amPmPicker.setOnItemSelectedListener(this);
        binding.hourPicker.setOnItemSelectedListener(this);
        binding.minutePicker.setOnItemSelectedListener(this);
    }

    public void setOnTimeChangedListener(@Nullable OnTimeChangedListener listener) {
        this.timeChangedListener = listener;
    }

    public void setHourOfDay(int hourOfDay) {
        // The hour wheel holds 12 entries from init, so this branch handles 24-hour input; 15
        // selects PM and position 3, which is labelled 3.
        if(12 == binding.hourPicker.getData().size()) {
            if (hourOfDay >= 12) {
                isAm = false;
                this.hourOfDay = hourOfDay - 12;
                binding.amPmPicker.setSelectedItemPosition(1, false);
            } else {
                isAm = true;
                this.hourOfDay = hourOfDay;
                binding.amPmPicker.setSelectedItemPosition(0, false);
            }
            binding.hourPicker.setSelectedItemPosition(this.hourOfDay, false);
        } else {
            binding.hourPicker.setSelectedItemPosition(hourOfDay, false);
        }
    }

    public void setMinuteOfHour(int minuteOfHour) {
        // Integer division picks the five-minute step at or below the value, so 37 selects
        // position 7, which is labelled 35.
        binding.minutePicker.setSelectedItemPosition(minuteOfHour/5, false);
        this.minuteOfHour = minuteOfHour;
    }

    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
        if (picker.equals(binding.amPmPicker)) {
            isAm = position == 0;
        } else if (picker.equals(binding.hourPicker)) {
            hourOfDay = position;
        } else if (picker.equals(binding.minutePicker)) {
            minuteOfHour = position*5;
        }
        if(timeChangedListener != null) {
            // isShown is false when this wheel or one of its ancestors is not visible, and then no
            // PM shift is applied. With PM and hour position 3 the listener gets 15; with AM and
            // position 0 it gets 0.
            if(binding.amPmPicker.isShown()) {
                timeChangedListener.onTimeChanged(hourOfDay + (isAm ? 0 : 12), minuteOfHour);
            } else {
                timeChangedListener.onTimeChanged(hourOfDay, minuteOfHour);
            }
        }
    }

    private String getString(int resId) {
        return getContext().getString(resId);
    }

    public interface OnTimeChangedListener {
        /**
         * Called notifying the listener of the newly selected time.
         *
         * @param hourOfDay the selected hour, shifted by 12 for PM while the AM/PM picker is shown
         * @param minuteOfHour the selected minute
         */
        void onTimeChanged(int hourOfDay, int minuteOfHour);
    }
}
