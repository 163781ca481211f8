/*
 * Shows two rows, start and end, for office hours and lets the user pick either time with a
 * time-only picker when the view is editable. A picked time is not stored here. It is combined
 * with the other row's displayed text into a new OfficeHours and emitted through the observable
 * from getOfficeHoursPublishSubject. The rows change only when a caller passes new hours back to
 * setOfficeHour. setEditable, setEnabled and setOfficeHour together decide whether the rows
 * respond to clicks. refreshTimes hides the whole view when there is no begin time and editing is
 * off.
 */
package com.dorvitro.messenger.ui.profile.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorvitro.entity.Member;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.ui.picker.DateTimePickerDialog;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.Calendar;

public class OfficeHourSettingLayout extends LinearLayout {
    private ConstraintLayout startLayout;
    private ConstraintLayout endLayout;

    private TextView startTitle;
    private TextView startContent;
    private TextView endTitle;
    private TextView endContent;

    private ImageView startArrow;
    private ImageView endArrow;

    /**
     * Emits one OfficeHours for each confirmed pick. The subject keeps no last value, so a
     * subscriber that attaches after a pick never sees that pick.
     */
    private final PublishSubject<Member.OfficeHours> changeSubject = PublishSubject.create();

    private boolean editable;
    private Member.OfficeHours officeHours;

    public OfficeHourSettingLayout(Context context) {
        super(context);
        initViews(context);
    }

    public OfficeHourSettingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public OfficeHourSettingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Both rows inflate the same item layout and share child ids, so each lookup goes through its
     * own row container rather than through this view.
     */
    private void initViews(Context context) {
        inflate(context, R.layout.layout_office_hout_setting, this);

        startLayout = findViewById(R.id.office_hour_start);
        startTitle = startLayout.findViewById(R.id.absence_setting_title);
        startTitle.setText(R.string.start);
        startContent = startLayout.findViewById(R.id.absence_setting_content);
        startArrow = startLayout.findViewById(R.id.arrow);

        endLayout = findViewById(R.id.office_hour_end);
        endTitle = endLayout.findViewById(R.id.absence_setting_title);
        endTitle.setText(R.string.end);
        endContent = endLayout.findViewById(R.id.absence_setting_content);
        endArrow = endLayout.findViewById(R.id.arrow);
    }

    public Observable<Member.OfficeHours> getOfficeHoursPublishSubject() {
        // hide() lets callers subscribe but not push values; only onTimeSelected emits.
        return changeSubject.hide();
    }

    /**
     * Arrow visibility and row clickability follow editable here without looking at isEnabled.
     * refreshTimes is called again because the view's own visibility also depends on editable.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        startArrow.setVisibility(editable ? VISIBLE : GONE);
        endArrow.setVisibility(editable ? VISIBLE : GONE);
        startLayout.setClickable(editable);
        endLayout.setClickable(editable);

        refreshTimes();
    }

    public void setOfficeHour(Member.OfficeHours officeHours) {
        this.officeHours = officeHours;

        // The listeners capture this call's officeHours, so the picker opens at the begin or end
        // value from the latest setOfficeHour call. Setting a listener makes a row clickable, so
        // the rows are put back to clickable only while editable and enabled.
        startLayout.setOnClickListener(v -> onStartClicked(officeHours, v));
        endLayout.setOnClickListener(v -> onEndClicked(officeHours, v));
        // setEnabled applies the same editable-and-enabled rule, so these two lines keep both
        // paths consistent.
        startLayout.setClickable(editable && isEnabled());
        endLayout.setClickable(editable && isEnabled());

        refreshTimes();
    }

    private void onStartClicked(Member.OfficeHours officeHours, View v) {
        showTimePicker(true, officeHours == null ? null : officeHours.getBegin());
    }

    private void onEndClicked(Member.OfficeHours officeHours, View v) {
        showTimePicker(false, officeHours == null ? null : officeHours.getEnd());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // A row responds only when both flags hold. The fragment disables this view while a
        // profile field is being edited.
        startLayout.setClickable(editable && enabled);
        endLayout.setClickable(editable && enabled);
    }

    private void refreshTimes() {
        // Only the begin time decides whether there is something to show. For example, begin
        // "09:00" with end null still counts as a result. With no result and editing off, the
        // whole view is GONE, and the old texts are left as they were.
        boolean hasResult = officeHours != null && officeHours.getBegin() != null;
        setVisibility(hasResult || editable ? VISIBLE : GONE);
        if (hasResult) {
            startContent.setText(officeHours.getBegin());
            endContent.setText(officeHours.getEnd());
        }
    }

    /**
     * The date fields are filled with today's date and then hidden. Calendar.MONTH counts from 0,
     * so 1 is added; March becomes 3. The hour and minute start from the row's "HH:mm" value, or 0
     * for each when there is none.
     */
    private void showTimePicker(boolean start, String time) {
        DateTimePickerDialog dialog = new DateTimePickerDialog(getContext());
        dialog.setHideDate(true);
        Calendar currentCalendar = Calendar.getInstance();
        dialog.setYear(currentCalendar.get(Calendar.YEAR));
        dialog.setMonth(currentCalendar.get(Calendar.MONTH) + 1);
        dialog.setDay(currentCalendar.get(Calendar.DAY_OF_MONTH));
        dialog.setHourOfDay(parseTimePart(time, 0));
        dialog.setMinuteOfHour(parseTimePart(time, 1));
        dialog.setUse24Hour(true);

        dialog.setConfirmListener((year, month, day, hour, minute) -> onTimeSelected(start, year, month, day, hour, minute));

        dialog.show();
    }

    /**
     * Only the hour and minute of the picked value are used; the date parts are ignored.
     */
    private void onTimeSelected(boolean start, int year, int month, int day, int hour, int minute) {
        changeSubject.onNext(buildOfficeHours(hour, minute, start));
    }

    /**
     * Splits "HH:mm" on the colon and returns the requested part as an int. For example, "09:30"
     * gives 9 for part 0 and 30 for part 1. A null or empty string, or one without a colon, gives
     * 0. A non-numeric part is logged and also gives 0.
     */
    private int parseTimePart(String time, int part) {
        try {
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(time) && time.contains(":")) {
                String[] split = time.split(":");
                return Integer.valueOf(split[part]);
            }
        } catch (NumberFormatException e) {
            BaseLog.w("office hour is not number.");
        }
        return 0;
    }

    /**
     * Zero-pads both values, so hour 7 and minute 5 become "07:05". The side that was not picked
     * is read from its row's displayed text, which is whatever the last refreshTimes wrote.
     */
    private Member.OfficeHours buildOfficeHours(int hour, int minute, boolean start) {
        StringBuilder inputTime = new StringBuilder();
        inputTime.append(String.format("%02d", hour))
                .append(":")
                .append(String.format("%02d", minute));

        String startTimestamp;
        String endTimestamp;

        if (start) {
            startTimestamp = inputTime.toString();
            endTimestamp = endContent.getText().toString();
        } else {
            startTimestamp = startContent.getText().toString();
            endTimestamp = inputTime.toString();
        }

        return new Member.OfficeHours(startTimestamp, endTimestamp);
    }
}
