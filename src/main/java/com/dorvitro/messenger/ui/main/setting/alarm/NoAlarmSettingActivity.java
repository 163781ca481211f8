/*
 * Lets the user pick a no-alarm time window and weekdays. The begin and end buttons open a time
 * picker whose result is formatted into the matching text view, the weekday buttons toggle their
 * selected state, and close and OK both go back. Selections live only in view state; nothing here
 * stores them. The timePickerDialog field tracks the open picker so onDestroy can dismiss it.
 */
package com.dorvitro.messenger.ui.main.setting.alarm;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.ui.common.BaseActivity;
import com.dorvitro.messenger.ui.common.InAppNotificationUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NoAlarmSettingActivity extends BaseActivity implements View.OnClickListener {

    private View closeButton;
    private View okButton;
    private TextView beginTimeView;
    private TextView endTimeView;
    private Dialog timePickerDialog = null;
    /**
     * A 12-hour pattern with an AM/PM marker in the default locale; for example, 14:05 shows as
     * "02:05 PM" in an English locale.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_alarm_setting);

        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps an open picker from outliving the activity's window.
        if (timePickerDialog != null) {
            timePickerDialog.dismiss();
            timePickerDialog = null;
        }
    }

    private void init() {
        bindViews();
        bindWeekButtons();
        InAppNotificationUtil.observeNotifications(this);
    }

    private void bindViews() {
        closeButton = findViewById(R.id.btn_close);
        okButton = findViewById(R.id.btn_ok);
        beginTimeView = (TextView) findViewById(R.id.tv_begin_time);
        endTimeView = (TextView) findViewById(R.id.tv_end_time);

        findViewById(R.id.btn_begin_time).setOnClickListener(this);
        findViewById(R.id.btn_end_time).setOnClickListener(this);
        closeButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    /**
     * Every child of week_layout gets this listener, but onClick acts only on children whose ids
     * are one of the seven weekday ids.
     */
    private void bindWeekButtons() {
        ViewGroup weekLayout = (ViewGroup) findViewById(R.id.week_layout);
        for (int i = 0; i < weekLayout.getChildCount(); i++) {
            weekLayout.getChildAt(i).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Views with ids not listed here fall through and nothing happens.
        switch (view.getId()) {
            case R.id.btn_close:
            case R.id.btn_ok:
                onBackPressed();
                break;
            case R.id.btn_begin_time:
            case R.id.btn_end_time:
                // Each tap builds a new picker and replaces the field's reference.
                timePickerDialog = createTimePicker(view);
                timePickerDialog.show();
                break;
            case R.id.btn_sun:
            case R.id.btn_mon:
            case R.id.btn_tue:
            case R.id.btn_wed:
            case R.id.btn_thu:
            case R.id.btn_fri:
            case R.id.btn_sat:
                view.setSelected(!view.isSelected());
                break;
        }
    }

    /**
     * The picker starts at the current hour and minute in 12-hour mode. The captured view decides
     * which text view receives the chosen time.
     */
    private TimePickerDialog createTimePicker(final View view) {
        Calendar c = Calendar.getInstance();
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                if (view.getId() == R.id.btn_begin_time) {
                    updateBeginTime(hourOfDay, minute);
                } else {
                    updateEndTime(hourOfDay, minute);
                }
            }
        }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);

        // Clearing the field on dismiss means onDestroy will not dismiss the picker a second time.
        timePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                NoAlarmSettingActivity.this.timePickerDialog = null;
            }
        });

        return timePickerDialog;
    }

    private void updateEndTime(int hourOfDay, int minute) {
        showTime(endTimeView, hourOfDay, minute);
    }

    private void updateBeginTime(int hourOfDay, int minute) {
        showTime(beginTimeView, hourOfDay, minute);
    }

    /**
     * Sets today's calendar to the chosen hour and minute; the format shows neither seconds nor
     * date. For example, 9 and 30 display as "09:30 AM".
     */
    private void showTime(TextView textView, int hourOfDay, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);
        textView.setText(timeFormat.format(new Date(c.getTimeInMillis())));
    }
}
