/*
 * A year, month and day wheel picker that keeps the chosen date in a Joda DateTime and tells an
 * optional listener after each wheel selection. init fills the year and month wheels, selects the
 * current date and only then attaches itself as each wheel's listener. Every change to year, month
 * or day rebuilds the day wheel for the selected month, with each day labelled by its weekday.
 * Year positions are mapped through yearRangeOffset, which is the current year's position on the
 * year wheel.
 */
package com.dorvitro.messenger.ui.picker;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.aigestudio.wheelpicker.WheelPicker;
import com.dorvitro.messenger.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

/**
 * Date picker view.
 */
public class DatePickerView extends PickerView implements WheelPicker.OnItemSelectedListener {

    /**
     * The month arrives as 1 to 12 and the day as 1-based, both read from the Joda date.
     */
    public interface OnDateChangedListener {
        void onDateChanged(int year, int monthOfYear, int dayOfMonth);
    }

    private WheelPicker yearPicker;
    private WheelPicker monthPicker;
    private WheelPicker dayPicker;
    private View leftPaddingView;
    private View rightPaddingView;
    /**
     * Set by setYearRange. If the wheel starts 42 years before the current year, this is 42, and
     * position 42 holds the current year.
     */
    private int yearRangeOffset;
    /**
     * Fixed when the view is created; every year-to-position conversion measures from this year.
     */
    private final DateTime today = DateTime.now();
    private DateTime selectedDate = DateTime.now();
    private OnDateChangedListener dateChangedListener;
    /**
     * Short weekday name in the default locale, used in the day labels.
     */
    private SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEE");

    public DatePickerView(Context context) {
        super(context);
        init(context);
    }

    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The year range must be filled before setYear, because setYear reads yearRangeOffset. Month
     * and day follow, since each setter rebuilds the day list from the date so far.
     */
    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_date_picker, this, true);

        yearPicker = (WheelPicker) findViewById(R.id.yearPicker);
        monthPicker = (WheelPicker) findViewById(R.id.monthPicker);
        dayPicker = (WheelPicker) findViewById(R.id.dayPicker);
        leftPaddingView = findViewById(R.id.paddingView1);
        rightPaddingView = findViewById(R.id.paddingView2);

        applyDefaultStyle(yearPicker);
        applyDefaultStyle(monthPicker);
        applyDefaultStyle(dayPicker);

        setYearRange(1982, 2100);
        setYear(today.getYear());

        fillRange(monthPicker, 1, 12, "%02d");
        setMonth(today.getMonthOfYear());
        setDay(today.getDayOfMonth());
        yearPicker.setOnItemSelectedListener(this);
        monthPicker.setOnItemSelectedListener(this);
        dayPicker.setOnItemSelectedListener(this);
    }

    /**
     * Measures every non-empty day label with a Paint that matches the day wheel's text size and
     * typeface, and returns the widest bound in pixels, or 0 when the wheel has no data.
     */
    public int getDayTextMaxWidth() {
        List<String> data = dayPicker.getData();
        if (data == null) {
            return 0;
        }
        int textSize = dayPicker.getItemTextSize();
        Paint paint = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize); // pixel
        if (null != dayPicker.getTypeface()) {
            paint.setTypeface(dayPicker.getTypeface());
        }

        int textMaxWidth = 0;
        Rect rect = new Rect();
        for (String text : data) {
            if (TextUtils.isEmpty(text)) {
                continue;
            }
            paint.getTextBounds(text, 0, text.length(), rect);
            int textWidth = rect.width();
            if (textMaxWidth < textWidth) {
                textMaxWidth = textWidth;
            }
        }
        return textMaxWidth;
    }


    public void setOnDateChangedListener(OnDateChangedListener listener) {
        this.dateChangedListener = listener;
    }

    public void setTextSize(int size) {
        dayPicker.setItemTextSize(size);
        monthPicker.setItemTextSize(size);
        yearPicker.setItemTextSize(size);
    }

    /**
     * A start year later than the current year is lowered to the current year, so the offset is
     * never negative. For example, a start three years ahead becomes the current year and gives an
     * offset of 0.
     */
    public void setYearRange(int startYear, int endYear) {
        int todayYear = today.getYear();
        // 가능년 최소 제한이 현재보다 미래라면 현재로
        startYear = todayYear < startYear ? todayYear : startYear;
        yearRangeOffset = todayYear - startYear;

        fillRange(yearPicker, startYear, endYear, "%04d");
    }

    /**
     * The position works out to year minus the first year on the wheel; with an offset of 42, a
     * year two before the current one lands at position 40.
     */
    public void setYear(int year) {
        int offset = today.getYear() - year;
        selectedDate = selectedDate.withYear(year);
        yearPicker.setSelectedItemPosition(yearRangeOffset - offset, false);
        updateDayItems();
    }

    /**
     * Month 1 to 12 maps to positions 0 to 11; Joda's withMonthOfYear throws for a value outside
     * that range.
     */
    public void setMonth(int month) {
        selectedDate = selectedDate.withMonthOfYear(month);
        monthPicker.setSelectedItemPosition(month - 1, false);
        updateDayItems();
    }

    /**
     * withDayOfMonth throws for a day the selected month does not have, so year and month should
     * be set first.
     */
    public void setDay(int day) {
        selectedDate = selectedDate.withDayOfMonth(day);
        dayPicker.setSelectedItemPosition(day - 1, false);
        updateDayItems();
    }

    /**
     * The left view's params object is handed to both padding views, so they share one width.
     */
    public void setPaddingSize(int size) {
        LinearLayout.LayoutParams leftLayoutParams = (LinearLayout.LayoutParams) leftPaddingView.getLayoutParams();
        leftLayoutParams.width = size;
        leftPaddingView.setLayoutParams(leftLayoutParams);
        rightPaddingView.setLayoutParams(leftLayoutParams);
    }

    /**
     * All three wheels receive the year wheel's params object carrying the new width.
     */
    public void setPickerWidth(int size) {
        LinearLayout.LayoutParams pickerLayoutParams = (LinearLayout.LayoutParams) yearPicker.getLayoutParams();
        pickerLayoutParams.width = size;
        yearPicker.setLayoutParams(pickerLayoutParams);
        monthPicker.setLayoutParams(pickerLayoutParams);
        dayPicker.setLayoutParams(pickerLayoutParams);
    }

    /**
     * Copies the day wheel's params into a new object before changing the width, so params shared
     * through setPickerWidth stay untouched. Below KitKat only width and height are copied,
     * because the copying constructor is not available there.
     */
    public void setPickerDayWidth(int width) {
        LinearLayout.LayoutParams pickerLayoutParams = (LinearLayout.LayoutParams) dayPicker.getLayoutParams();

        LinearLayout.LayoutParams lp;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            lp = new LinearLayout.LayoutParams(pickerLayoutParams);
        } else {
            lp = new LinearLayout.LayoutParams(pickerLayoutParams.width, pickerLayoutParams.height);
        }
        lp.width = width;
        dayPicker.setLayoutParams(lp);
    }

    /**
     * Turns the wheel position back into a date field. For the year wheel, year = current year -
     * (yearRangeOffset - position), so position 40 with an offset of 42 is two years back; month
     * and day positions are zero-based. Any wheel other than year or month is treated as the day
     * wheel. The day list is rebuilt before the listener fires, so its labels match the new month.
     */
    @Override
    public void onItemSelected(WheelPicker picker, Object item, int position) {
        if(picker.equals(yearPicker)) {
            int offset = yearRangeOffset - position;
            int year = today.getYear() - offset;
            selectedDate = selectedDate.withYear(year);
        } else if(picker.equals(monthPicker)) {
            selectedDate = selectedDate.withMonthOfYear(position + 1);
        } else {
            selectedDate = selectedDate.withDayOfMonth(position + 1);
        }

        updateDayItems();

        if (dateChangedListener != null) {
            dateChangedListener.onDateChanged(
                    selectedDate.getYear(), selectedDate.getMonthOfYear(), selectedDate.getDayOfMonth());
        }
    }

    /**
     * Builds labels such as "7 (Tue)" for day 1 through the month's last day by stepping a
     * Calendar forward from the first of the month; a 28-day month gives 28 labels. It reads
     * selectedDate's year and month, so it must run after every change to them.
     */
    private void updateDayItems() {

        int maxDayOfMonth = selectedDate.dayOfMonth().getMaximumValue();
        Calendar now = selectedDate.withDayOfMonth(1).toCalendar(Locale.getDefault());
        List<String> dayOfMonth = new ArrayList<>();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 1; i <= maxDayOfMonth; i++) {
            stringBuilder.setLength(0);
            String dayName = weekdayFormat.format(now.getTime());
            stringBuilder.append(String.valueOf(now.get(Calendar.DAY_OF_MONTH)));
            stringBuilder.append(" (");
            stringBuilder.append(dayName);
            stringBuilder.append(")");
            now.add(Calendar.DAY_OF_YEAR, 1);
            dayOfMonth.add(stringBuilder.toString());
        }

        dayPicker.setData(dayOfMonth);
    }
}
