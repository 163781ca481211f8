/*
 * Collects a date and a time through two picker views in a dialog and reports the result when OK
 * is tapped. Callers set the initial fields and flags before the dialog is shown. onCreate then
 * picks a layout, and setupPickers builds a Joda DateTime from those fields and loads the pickers
 * with them. Each picker change replaces the shared dateTime, and the OK button reads that value,
 * so the reported result is the latest edit applied on top of the initial fields.
 */
package com.dorvitro.messenger.ui.picker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.util.common.MediaUtil;

import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Acts as its own listener for both pickers so that either one can update the single dateTime
 * value.
 */
public class DateTimePickerDialog extends Dialog implements
    DatePickerView.OnDateChangedListener,
    TimePickerView.OnTimeChangedListener {

  public interface OnConfirmListener {

    void onConfirm(int year, int month, int day, int hour, int minute);
  }

  public interface OnDateTimeChangedListener {

    void onDateTimeChanged(int year, int month, int day, int hour, int minute);
  }

  public interface OnCancelListener {

    void onCancel();
  }

  private OnDateTimeChangedListener changeListener;
  private DatePickerView datePicker;
  private TimePickerView timePicker;
  private TextView titleView;
  private TextView okButton;
  private TextView cancelButton;
  private CharSequence title;
  private OnConfirmListener confirmListener;
  private OnCancelListener cancelListener;
  /**
   * The working value shared by both picker callbacks and the OK button. setupPickers replaces its
   * DateTime.now() start before the listeners are attached, so no picker can report against it.
   */
  private DateTime dateTime = DateTime.now();
  /**
   * Initial fields, read only in setupPickers, so they must be set before the dialog is first
   * shown. month and day count from 1 as Joda does, so a month or day left at zero makes the
   * DateTime constructor throw.
   */
  private int year;
  private int month;
  private int day;
  private int hourOfDay;
  private int minuteOfHour;
  private boolean use24Hour = false;
  private boolean compactWidth = false;
  private boolean fullScreen = false;
  private boolean hideDate = false;
  private boolean hideTime = false;

  public DateTimePickerDialog(Context context) {
    super(context, R.style.AppTheme_FullScreenDialog);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // In the full-screen layout a tap anywhere on the root view calls dismiss() directly and skips
    // the cancel listener.
    if (fullScreen) {
      setContentView(R.layout.view_datetime_picker_dialog_full_screen);
      findViewById(R.id.root_view).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dismiss();
        }
      });
    } else {
      setContentView(R.layout.view_datetimepicker_dialog);
    }
    // The order matters. Views must be bound before the title, pickers and buttons use them, and
    // the button weights are compared only after the layout has supplied the button texts.
    bindViews();
    initTitle();
    setupPickers();
    setupOkButton();
    setupCancelButton();
    adjustButtonWeights();
  }

  @Override
  public void setTitle(CharSequence title) {
    this.title = title;
  }

  public void setConfirmListener(OnConfirmListener listener) {
    confirmListener = listener;
  }

  public void setYear(int year) {
    this.year = year;
  }

  public void setMonth(int month) {
    this.month = month;
  }

  public void setDay(int day) {
    this.day = day;
  }

  public void setHourOfDay(int hourOfDay) {
    this.hourOfDay = hourOfDay;
  }

  public void setMinuteOfHour(int minuteOfHour) {
    this.minuteOfHour = minuteOfHour;
  }

  public void setUse24Hour(boolean use24Hour) {
    this.use24Hour = use24Hour;
  }

  public void setHideDate(boolean hideDate) {
    this.hideDate = hideDate;
  }

  @Override
  public void onDateChanged(int year, int month, int day) {
    // Joda's with* calls return new instances, so the result must be reassigned. The hour and
    // minute of the previous value are kept.
    dateTime = dateTime.withYear(year).withMonthOfYear(month).withDayOfMonth(day);
    if (changeListener != null) {
      changeListener.onDateTimeChanged(dateTime.getYear(), dateTime.getMonthOfYear(), dateTime.getDayOfMonth(), dateTime.getHourOfDay(), dateTime.getMinuteOfHour());
    }
  }

  @Override
  public void onTimeChanged(int hourOfDay, int minuteOfHour) {
    DateTimeZone zone = dateTime.getZone();
    // The hour and minute are set on the UTC copy of the wall-clock fields, where no offset
    // changes exist. The result is then converted back non-strictly, so a time that falls in a
    // daylight-saving gap of the original zone is shifted instead of rejected.
    long localMillis = dateTime.withZoneRetainFields(DateTimeZone.UTC).withHourOfDay(hourOfDay).withMinuteOfHour(minuteOfHour).getMillis();
    dateTime = new DateTime(zone.convertLocalToUTC(localMillis, false), zone);
    if (changeListener != null) {
      changeListener.onDateTimeChanged(dateTime.getYear(), dateTime.getMonthOfYear(), dateTime.getDayOfMonth(), dateTime.getHourOfDay(), dateTime.getMinuteOfHour());
    }
  }

  private void bindViews() {
    titleView = (TextView) findViewById(R.id.title);
    datePicker = (DatePickerView) findViewById(R.id.date_picker);
    timePicker = (TimePickerView) findViewById(R.id.time_picker);
    okButton = (TextView) findViewById(R.id.btnOk);
    cancelButton = (TextView) findViewById(R.id.btnCancel);
  }

  private void initTitle() {
    if (title != null) {
      titleView.setVisibility(View.VISIBLE);
      titleView.setText(title);
    }
  }

  private void setupPickers() {
    // The DateTime is built in the device's default zone. From here on dateTime, not these fields,
    // is what the OK button reports.
    dateTime = new DateTime(year, month, day, hourOfDay, minuteOfHour);

    Calendar defaultCal = Calendar.getInstance();
    // The range is centred on the current year, not on the initial year, so an initial year more
    // than 50 years away falls outside it.
    datePicker.setYearRange(defaultCal.get(Calendar.YEAR) - 50, defaultCal.get(Calendar.YEAR) + 50);
    datePicker.setYear(year);
    datePicker.setMonth(month);
    datePicker.setDay(day);
    datePicker.setVisibility(hideDate ? View.GONE : View.VISIBLE);

    timePicker.setTwentyFourHourMode(use24Hour);
    timePicker.setHourOfDay(hourOfDay);
    timePicker.setMinuteOfHour(minuteOfHour);
    // In compact width only the minute column is hidden.
    timePicker.setMinutePickerHidden(compactWidth);
    timePicker.setVisibility(hideTime ? View.GONE : View.VISIBLE);
    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) timePicker.getLayoutParams();
    // The 30dp gap separates the time picker from the date picker and is removed when the date
    // picker is gone.
    layoutParams.leftMargin = hideDate ? 0 : MediaUtil.dpToPx(30.0F);

    if (hideTime) {
      // When the time picker is gone, the date picker gets 33dp of padding instead.
      datePicker.setPaddingSize(MediaUtil.dpToPx(33.0F));
    }

    int pickerWidth = calculatePickerWidth();
    // A zero or negative width, which happens when the screen is narrower than 213dp, leaves the
    // pickers at their layout widths.
    if (pickerWidth > 0) {
      int dpToPx = MediaUtil.dpToPx(pickerWidth);
      datePicker.setPickerWidth(dpToPx);
      // If the widest day label is wider than the computed column width, the day column gets its
      // own larger width so its text is not cut off.
      int pickerDayWidth = datePicker.getDayTextMaxWidth();
      if (dpToPx < pickerDayWidth) {
        datePicker.setPickerDayWidth(pickerDayWidth);
      }
    }

    datePicker.setOnDateChangedListener(this);
    timePicker.setOnTimeChangedListener(this);
  }

  private int calculatePickerWidth() {
    int buttonWidthInDp;
    // Returns a column width in dp. When either picker is hidden, or in full screen, the wider
    // 64dp columns are used.
    if (hideTime || hideDate || fullScreen) {
      buttonWidthInDp = 64;
    } else {
      buttonWidthInDp = compactWidth ? 55 : 50;
    }
    int screenWidth;
    DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
    // Converts pixels to dp so that the comparison below uses the same unit as the column widths.
    screenWidth = (int) (displayMetrics.widthPixels / displayMetrics.density);
    // Shrink the three columns so they fit next to the fixed 213dp on narrow screens
    if (screenWidth < buttonWidthInDp * 3 + 200 + 13) {
      // Worked example: on a 360dp screen with both pickers and normal width, 3 * 50 + 213 = 363
      // exceeds 360, so each column becomes (360 - 213) / 3 = 49dp.
      buttonWidthInDp = (screenWidth - 200  -13) / 3;
    }
    return buttonWidthInDp;
  }

  private void setupOkButton() {
    okButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View pView) {
        // The dialog is dismissed before the listener runs. The listener receives the fields of
        // dateTime, which reflect every picker edit, rather than the initial fields.
        dismiss();
        if (confirmListener != null) {
          confirmListener.onConfirm(dateTime.getYear(), dateTime.getMonthOfYear(), dateTime.getDayOfMonth(), dateTime.getHourOfDay(), dateTime.getMinuteOfHour());
        }
      }
    });
  }

  private void setupCancelButton() {
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
        if (cancelListener != null) {
          cancelListener.onCancel();
        }
      }
    });
  }

  private void adjustButtonWeights() {
    CharSequence okText = okButton.getText();
    CharSequence cancelText = cancelButton.getText();
    // The OK button takes a layout weight of 2 when its label is more than twice as long as the
    // cancel label. For example, "Confirm" (7 characters) against "No" (2 characters) gives 7 > 4.
    if (okText != null && cancelText != null && okText.length() > cancelText.length() * 2) {
      LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) okButton.getLayoutParams();
      layoutParams.weight = 2;
      okButton.setLayoutParams(layoutParams);
    }
  }
}
