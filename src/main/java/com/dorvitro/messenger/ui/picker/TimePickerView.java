/*
 * An AM/PM, hour and minute wheel picker that stores the hour as its wheel position plus an AM
 * flag, and reports a 0 to 23 hour to an optional listener. In 12-hour mode the hour wheel lists
 * 12 and then 1 to 11, so the position equals the hour within the half day. In 24-hour mode it
 * lists 00 to 23 and the position equals the hour. The mode is detected by whether the hour wheel
 * holds 12 items.
 */
package com.dorvitro.messenger.ui.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.dorvitro.messenger.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Time picker view.
 */
public class TimePickerView extends PickerView implements WheelPicker.OnItemSelectedListener {

    public interface OnTimeChangedListener {
        void onTimeChanged(int hourOfDay, int minuteOfHour);
    }

    private WheelPicker ampmPicker;
    private WheelPicker hourPicker;
    private WheelPicker minutePicker;
    private TextView dividerView;
    /**
     * Holds the hour wheel's position: 0 to 11 in 12-hour mode and 0 to 23 in 24-hour mode.
     */
    private int hourOfDay;
    private int minuteOfHour;
    private boolean isAm = true;
    private OnTimeChangedListener timeChangedListener;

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
        inflater.inflate(R.layout.view_time_picker, this, true);

        ampmPicker = (WheelPicker) findViewById(R.id.ampmPicker);
        hourPicker = (WheelPicker) findViewById(R.id.hourPicker);
        minutePicker = (WheelPicker) findViewById(R.id.minutePicker);
        dividerView = (TextView) findViewById(R.id.divider);

        setupPickerCyclic(ampmPicker, false);
        applyDefaultStyle(hourPicker);
        applyDefaultStyle(minutePicker);

        ampmPicker.setData(Arrays.asList(getString(R.string.am), getString(R.string.pm)));
        // Position 0 is labelled 12, so position equals the hour modulo 12; midnight and noon both
        // sit at position 0.
        hourPicker.setData(Arrays.asList(12, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11));

        minutePicker.setData(getMinutes());

        // Starts at noon: PM on the AM/PM wheel and hour position 0.
        setHourOfDay(12);
        setMinuteOfHour(30);

        ampmPicker.setOnItemSelectedListener(this);
        hourPicker.setOnItemSelectedListener(this);
        minutePicker.setOnItemSelectedListener(this);
    }

    private List getMinutes() {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            result.add(String.format("%02d", i));
        }
        return result;
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        this.timeChangedListener = listener;
    }

    /**
     * Takes a 0 to 23 hour. On a 12-item wheel, 15 becomes PM at position 3 (labelled 3) and 12
     * becomes PM at position 0 (labelled 12). On any other wheel the hour is used as the position
     * directly.
     */
    public void setHourOfDay(int hourOfDay) {
        List hours = hourPicker.getData();
        if (hours.size() == 12) {
            if (hourOfDay >= 12) {
                isAm = false;
                this.hourOfDay = hourOfDay - 12;
                ampmPicker.setSelectedItemPosition(1, false);
                hourPicker.setSelectedItemPosition(this.hourOfDay, false);
            } else {
                isAm = true;
                this.hourOfDay = hourOfDay;
                ampmPicker.setSelectedItemPosition(0, false);
                hourPicker.setSelectedItemPosition(this.hourOfDay, false);
            }
        } else {
            this.hourOfDay = hourOfDay;
            hourPicker.setSelectedItemPosition(hourOfDay, false);
        }
    }

    /**
     * The minute equals its wheel position, since the wheel lists 00 to 59.
     */
    public void setMinuteOfHour(int minuteOfHour) {
        minutePicker.setSelectedItemPosition(minuteOfHour, false);
        this.minuteOfHour = minuteOfHour;
    }

    // hides the divider together with the minute picker
    public void setMinutePickerHidden(boolean hidden) {
        if (hidden) {
            dividerView.setVisibility(View.GONE);
            minutePicker.setVisibility(View.GONE);
        } else {
            dividerView.setVisibility(View.VISIBLE);
            minutePicker.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Computes the 0 to 23 hour before swapping the hour wheel's data, because the stored position
     * means something else afterwards. For example, PM at position 3 gives 15, which then selects
     * position 15 in 24-hour mode.
     */
    public void setTwentyFourHourMode(boolean isTwentyFourHourMode) {
        int fullHour = hourPicker.getData().size() == 12 && !isAm ? hourOfDay + 12 : hourOfDay;
        if (isTwentyFourHourMode) {
            ampmPicker.setVisibility(View.GONE);
            fillRange(hourPicker, 0, 23, "%02d");
        } else {
            ampmPicker.setVisibility(View.VISIBLE);
            ampmPicker.setData(Arrays.asList(getString(R.string.am), getString(R.string.pm)));
            hourPicker.setData(Arrays.asList(12, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11));
        }
        setHourOfDay(fullHour);
    }

    /**
     * Reports the 0 to 23 hour. While the AM/PM wheel is shown, PM adds 12 to the hour position;
     * otherwise the position is reported as the hour.
     */
    @Override
    public void onItemSelected(WheelPicker picker, Object item, int position) {
        if(picker.equals(ampmPicker)) {
            isAm = (position == 0);
        } else if(picker.equals(hourPicker)) {
            hourOfDay = position;
        } else if(picker.equals(minutePicker)) {
            minuteOfHour = position;
        }

        if (timeChangedListener != null) {
            if (ampmPicker.isShown()) {
                timeChangedListener.onTimeChanged(hourOfDay + (isAm ? 0 : 12), minuteOfHour);
            } else {
                timeChangedListener.onTimeChanged(hourOfDay, minuteOfHour);
            }
        }
    }

    private String getString(int resId) {
        return getContext().getString(resId);
    }
}
