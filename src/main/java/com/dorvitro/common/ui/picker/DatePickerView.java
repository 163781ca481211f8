/*
 * Shows year, month and day wheels and keeps the chosen date in a Joda DateTime that each setter
 * and wheel callback updates. Year positions map to years through the current year and yearOffset,
 * while month and day positions are the value minus one. Each change rebuilds the day wheel for
 * the selected month. Wheel selections are reported to the listener as year, month 1-12 and day.
 */
package com.dorvitro.common.ui.picker;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.aigestudio.wheelpicker.WheelPicker;
import com.dorvitro.common.ui.viewbinding.DatePickerBinding;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

public class DatePickerView extends PickerView implements WheelPicker.OnItemSelectedListener {

    private DatePickerBinding binding;

    @Nullable
    private DatePickerView.OnDateChangedListener dateChangedListener;

    /**
     * Wheel position of the current year, that is the current year minus the first listed year;
     * every year/position conversion goes through it.
     */
    private int yearOffset;
    private final DateTime today;
    private SimpleDateFormat dayFormat = new SimpleDateFormat("EEE");
    private DateTime selectedDate;

    public DatePickerView(Context context) {
        super(context);
        today = DateTime.now();
        selectedDate = DateTime.now();
        init(context);
    }

    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        today = DateTime.now();
        selectedDate = DateTime.now();
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        binding = DatePickerBinding.inflate(inflater, this, true);

        applyDefaultStyle(binding.yearPicker);
        applyDefaultStyle(binding.monthPicker);
        applyDefaultStyle(binding.dayPicker);

        // The range must be set before setYear, because setYear uses the yearOffset computed here.
        setYearRange(1982, 2100);
        setYear(today.getYear());

        // The month wheel is filled before setMonth positions it, and setDay must follow setMonth,
        // because updateDays, which setMonth runs, is what fills the day wheel.
        populateRange(binding.monthPicker, 1, 12, "");
        setMonth(selectedDate.getMonthOfYear());
        setDay(selectedDate.getDayOfMonth());

        binding.yearPicker.setOnItemSelectedListener(this);
        binding.monthPicker.setOnItemSelectedListener(this);
        binding.dayPicker.setOnItemSelectedListener(this);
    }

    public void setOnDateChangedListener(@Nullable OnDateChangedListener listener) {
        this.dateChangedListener = listener;
    }

    public void setTextSize(int size) {
        binding.yearPicker.setItemTextSize(size);
        binding.monthPicker.setItemTextSize(size);
        binding.dayPicker.setItemTextSize(size);
    }

    public void setYearRange(int startYear, int endYear) {
        int year = today.getYear();
        // Moves the start back to the current year if needed so that yearOffset is never negative;
        // endYear is used as given.
        if (year < startYear) {
            startYear = year;
        }
        yearOffset = year - startYear;
        populateRange(binding.yearPicker, startYear, endYear, "");
    }

    public void setYear(int year) {
        // Position = yearOffset - (currentYear - year), which equals year - startYear; with a
        // range starting at 1982, setYear(1990) selects position 8.
        int term = today.getYear() - year;
        selectedDate = selectedDate.withYear(year);
        binding.yearPicker.setSelectedItemPosition(yearOffset - term, false);
    }

    public void setMonth(int month) {
        // Joda moves the day back to the month's last valid day if needed, so the 31st becomes the
        // 30th in April.
        selectedDate = selectedDate.withMonthOfYear(month);
        updateDays();
        binding.monthPicker.setSelectedItemPosition(month-1, false);
    }
    public void setDay(int day) {
        // Joda throws for a day outside the selected month, so setMonth has to come first when
        // both change.
        selectedDate = selectedDate.withDayOfMonth(day);
        updateDays();
        binding.dayPicker.setSelectedItemPosition(day-1, false);
    }

    public void setPaddingSize(int size) {
        // One params object is shared by both padding views, so both get the same width.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) binding.paddingYearMonth.getLayoutParams();
        params.width = size;
        binding.paddingYearMonth.setLayoutParams(params);
        binding.paddingMonthDay.setLayoutParams(params);
    }

    public void setPickerWidth(int size) {
        // Shares the year wheel's params object with all three wheels, so each gets the same width
        // and the same other layout settings.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) binding.yearPicker.getLayoutParams();
        params.width = size;
        binding.yearPicker.setLayoutParams(params);

        binding.monthPicker.setLayoutParams(params);
        binding.dayPicker.setLayoutParams(params);
    }

    public void setPickerDayWidth(int size) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) binding.dayPicker.getLayoutParams();
        LinearLayout.LayoutParams newParams;
        // The LayoutParams copy constructor exists from API 19 and keeps weight, gravity and
        // margins, while older devices copy only width and height. Copying keeps the new width off
        // the params the other wheels share.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            newParams = new LinearLayout.LayoutParams(params);
        } else {
            newParams = new LinearLayout.LayoutParams(params.width, params.height);
        }
        newParams.width = size;
        binding.dayPicker.setLayoutParams(newParams);
    }

    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
        if (picker.equals(binding.yearPicker)) {
            // Inverse of setYear: year = currentYear - (yearOffset - position), which is startYear
            // + position.
            int term = yearOffset - position;
            int year = today.getYear() - term;
            selectedDate = selectedDate.withYear(year);
        } else if (picker.equals(binding.monthPicker)) {
            selectedDate = selectedDate.withMonthOfYear(position+1);
        } else {
            selectedDate = selectedDate.withDayOfMonth(position+1);
        }
        // A new year or month can change the month length and the weekdays, so the day labels are
        // rebuilt before the date is reported.
        updateDays();
        if (dateChangedListener != null) {
            dateChangedListener.onDateChanged(selectedDate.getYear(), selectedDate.getMonthOfYear(), selectedDate.getDayOfMonth());
        }
    }

    private void updateDays() {
        int maxDay = selectedDate.dayOfMonth().getMaximumValue();

        // The Calendar starts on the 1st and moves ahead one day per label, so each entry pairs
        // its day number with the matching weekday, for example "1 (Mon)".
        DateTime first = selectedDate.withDayOfMonth(1);
        Calendar cal = first.toCalendar(Locale.getDefault());

        List<String> ranges = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        for (int day = 1; day <= maxDay; ++day) {
            builder.setLength(0);
            String dayOfWeek = dayFormat.format(cal.getTime());
            builder.append(cal.get(Calendar.DAY_OF_MONTH));
            builder.append(" (").append(dayOfWeek).append(")");
            cal.add(Calendar.DAY_OF_YEAR, 1);
            ranges.add(builder.toString());
        }
        binding.dayPicker.setData(ranges);
    }

    /**
     * Callback interface for receiving changed date
     */
    public interface OnDateChangedListener {

        /**
         * Called notifying the listener of the newly selected date.
         *
         * @param year the selected year.
         * @param month the selected month (1-12).
         * @param dayOfMonth the selected day of the month (1-31, depending on month).
         */
        void onDateChanged(int year, int month, int dayOfMonth);
    }
}
