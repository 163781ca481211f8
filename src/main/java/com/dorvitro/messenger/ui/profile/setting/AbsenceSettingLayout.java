/*
 * Shows and edits a user's absence as a switch plus reason, start and end rows, and publishes each
 * edit of the stored Vacation through a subject. setVacation stores the vacation, syncs the switch
 * and lays out the rows. setEditable decides whether the switch and arrows show and whether rows
 * react to taps. Toggling the switch, picking a reason or picking a date changes the stored
 * vacation in place and emits it. adjustDates makes sure a picked date never leaves the end before
 * the start.
 */
package com.dorvitro.messenger.ui.profile.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorvitro.dialog.CommonListDialog;
import com.dorvitro.dialog.CommonListDialogItem;
import com.dorvitro.dialog.DialogFactory;
import com.dorvitro.entity.Vacation;
import com.dorvitro.entity.VacationType;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.ui.picker.DateTimePickerDialog;
import com.dorvitro.profile.util.VacationTypeResources;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AbsenceSettingLayout extends LinearLayout implements CompoundButton.OnCheckedChangeListener {
	private View switchContainer;
	private Switch absenceSwitch;
	private ConstraintLayout reasonLayout;
	private TextView reasonTitle;
	private TextView reasonContent;
	private ImageView reasonArrow;
	private ConstraintLayout startLayout;
	private TextView startTitle;
	private TextView startContent;
	private ImageView startArrow;
	private ConstraintLayout endLayout;
	private TextView endTitle;
	private TextView endContent;
	private ImageView endArrow;
	/**
	 * Kept private; hide() hands out an Observable so callers can listen but not emit.
	 */
	private PublishSubject<Vacation> vacationSubject = PublishSubject.create();
	/**
	 * Null until setVacation, and replaced by a default one when the switch is flipped on a
	 * missing or inactive vacation.
	 */
	private Vacation vacation;
	private boolean editable;

	public Observable<Vacation> getVacationPublishSubject(){
		return vacationSubject.hide();
	}

	public AbsenceSettingLayout(Context context) {
		super(context);
		setupViews(context);
	}

	public AbsenceSettingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupViews(context);
	}

	public AbsenceSettingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setupViews(context);
	}

	private void setupViews(Context context) {
		inflate(context, R.layout.layout_absence_setting, this);

		switchContainer = findViewById(R.id.absence_switch_container);
		absenceSwitch = findViewById(R.id.absence_setting_switch);
		absenceSwitch.setOnCheckedChangeListener(this);

		reasonLayout = findViewById(R.id.absence_reason);
		reasonTitle = reasonLayout.findViewById(R.id.absence_setting_title);
		reasonTitle.setText(R.string.absence_reason);
		reasonContent = reasonLayout.findViewById(R.id.absence_setting_content);
		reasonArrow = reasonLayout.findViewById(R.id.arrow);

		startLayout = findViewById(R.id.absence_start);
		startTitle = startLayout.findViewById(R.id.absence_setting_title);
		startTitle.setText(R.string.start);
		startContent = startLayout.findViewById(R.id.absence_setting_content);
		startArrow = startLayout.findViewById(R.id.arrow);

		endLayout = findViewById(R.id.absence_end);
		endTitle = endLayout.findViewById(R.id.absence_setting_title);
		endTitle.setText(R.string.end);
		endContent = endLayout.findViewById(R.id.absence_setting_content);
		endArrow = endLayout.findViewById(R.id.arrow);
	}

	/**
	 * Re-lays out with the stored vacation so the switch, arrows and click listeners follow the
	 * new mode at once.
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
		setVacationLayout(vacation);
	}

	public void setVacation(Vacation vacation) {
		this.vacation = vacation;
		updateSwitch(vacation);
		setVacationLayout(vacation);
	}

	@Override
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);
		// Controls become interactive only when the view is enabled and also editable.
		absenceSwitch.setEnabled(enabled && editable);
		reasonLayout.setClickable(enabled && editable);
		startLayout.setClickable(enabled && editable);
		endLayout.setClickable(enabled && editable);
	}

	private void updateSwitch(Vacation vacation) {
		// The switch shows on only for a non-null vacation whose hasVacation() is true.
		boolean isEnabled = vacation != null && vacation.hasVacation();
		// Detach the listener so that setting the state does not emit a change
		absenceSwitch.setOnCheckedChangeListener(null);
		absenceSwitch.setChecked(isEnabled);
		absenceSwitch.setOnCheckedChangeListener(this);
	}

	private Vacation createDefaultVacation(@Nullable Vacation vacation) {
		// A default is built when there is no vacation, no end date, or an end already past;
		// otherwise the given one is returned. Example: at 14:30 it runs from today's 00:00 (hour
		// and minute zeroed) to 24 hours later, type VACATION, empty message, keeping the old
		// auto-reply mail flag.
		if (vacation == null || vacation.getEndedAt() == null || isExpired(vacation.getEndedAt())) {
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			Date startedAt = new Date(calendar.getTimeInMillis());
			calendar.add(Calendar.HOUR, 24);
			Date endedAt = new Date(calendar.getTimeInMillis());
			boolean autoReplyMail = vacation != null && vacation.isAutoReplyMailFlag();
			return new Vacation(VacationType.VACATION, startedAt, endedAt, "", true, autoReplyMail);
		}
		return vacation;
	}

	private boolean isExpired(Date date) {
		Date today = new Date();
		return date != null && today.after(date);
	}

	private void setVacationLayout(@Nullable Vacation vacation) {
		// Rows count as filled only when both dates exist and hasVacation() is true.
		boolean hasVacation =
				vacation != null
						&& vacation.getStartedAt() != null
						&& vacation.getEndedAt() != null
						&& vacation.hasVacation();

		setVacationVisibility(hasVacation);

		// The listeners capture the vacation passed in, so taps open dialogs seeded from it; in
		// read-only mode or with no vacation they are removed.
		if (editable && hasVacation) {
			reasonLayout.setOnClickListener(view -> onReasonClick(vacation, view));
			startLayout.setOnClickListener(view -> onStartClick(vacation, view));
			endLayout.setOnClickListener(view -> onEndClick(vacation, view));
		} else {
			reasonLayout.setOnClickListener(null);
			startLayout.setOnClickListener(null);
			endLayout.setOnClickListener(null);
		}

		if (hasVacation) {
			reasonContent.setText(VacationTypeResources.getVacationTypeLabel(getContext(), vacation.getType(), vacation.getMessage()));
			showDate(vacation.getStartedAt(), startContent);
			showDate(vacation.getEndedAt(), endContent);
		}
	}

	private void onReasonClick(Vacation vacation, View view) {
		showTypeDialog(view.getContext(), vacation.getType());
	}

	private void onStartClick(Vacation vacation, View view) {
		showDateTimePicker(true, vacation.getStartedAt());
	}

	private void onEndClick(Vacation vacation, View view) {
		showDateTimePicker(false, vacation.getEndedAt());
	}

	private void setVacationVisibility(boolean hasVacation) {
		// The whole layout hides when there is nothing to show or edit; in editable mode the
		// switch stays visible even without a vacation, while the rows appear only with one.
		if (hasVacation || editable) {
			setVisibility(View.VISIBLE);

			switchContainer.setVisibility(editable ? View.VISIBLE : View.GONE);
			reasonArrow.setVisibility(editable ? View.VISIBLE : View.GONE);
			startArrow.setVisibility(editable ? View.VISIBLE : View.GONE);
			endArrow.setVisibility(editable ? View.VISIBLE : View.GONE);

			reasonLayout.setVisibility(hasVacation ? View.VISIBLE : View.GONE);
			startLayout.setVisibility(hasVacation ? View.VISIBLE : View.GONE);
			endLayout.setVisibility(hasVacation ? View.VISIBLE : View.GONE);
		} else {
			setVisibility(View.GONE);
		}
	}

	private void showDate(Date source, TextView textView) {
		SimpleDateFormat format = new SimpleDateFormat(getContext().getString(R.string.absence_date_format), Locale.getDefault());
		textView.setText(format.format(source));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A missing or inactive stored vacation is replaced by createDefaultVacation before the
		// flag is set, so the rows have dates to show.
		if (vacation == null || !vacation.hasVacation()) {
			vacation = createDefaultVacation(vacation);
		}

		vacation.setDisplayProfileFlag(isChecked);

		vacationSubject.onNext(vacation);

		setVacationLayout(vacation);
	}

	private void showDateTimePicker(boolean isStartDate, Date source) {
		DateTimePickerDialog dialog = new DateTimePickerDialog(getContext());
		Calendar calendar = Calendar.getInstance();

		calendar.setTime(source);

		dialog.setYear(calendar.get(Calendar.YEAR));
		// The dialog takes a 1-based month while Calendar is 0-based; applyPickedDate subtracts
		// one again, e.g. March is 2 in Calendar, 3 in the dialog, back to 2 on confirm.
		dialog.setMonth(calendar.get(Calendar.MONTH) + 1);
		dialog.setDay(calendar.get(Calendar.DAY_OF_MONTH));
		dialog.setHourOfDay(calendar.get(Calendar.HOUR_OF_DAY));
		dialog.setMinuteOfHour(calendar.get(Calendar.MINUTE));
		dialog.setUse24Hour(true);

		// The same Calendar is reused on confirm, so its second and millisecond fields keep the
		// values of the original date.
		dialog.setConfirmListener((year, monthOfYear, dayOfMonth, hour, minute) -> {
			applyPickedDate(calendar, isStartDate, year, monthOfYear, dayOfMonth, hour, minute);
		});
		dialog.show();
	}

	private void applyPickedDate(Calendar calendar, boolean isStartDate, int year, int monthOfYear, int dayOfMonth, int hour, int minute) {
		calendar.set(year, monthOfYear - 1, dayOfMonth, hour, minute);
		if (isStartDate) {
			vacation.setStartedAt(calendar.getTime());
		} else {
			vacation.setEndedAt(calendar.getTime());
		}
		// The picked date is written into the stored vacation first, then adjustDates may move the
		// other date before the vacation is emitted.
		vacationSubject.onNext(adjustDates(vacation, isStartDate));
	}

	// Keeps the end after the start by moving the other date one day away
	private Vacation adjustDates(@NonNull Vacation vacation, boolean isChangedStartedAt) {
		Date startedAt = vacation.getStartedAt();
		Date endedAt = vacation.getEndedAt();

		// Example: start changed to the 10th at 09:00 while the end is the 8th gives an end of the
		// 11th at 09:00; an end moved before the start pulls the start to 24 hours before it. The
		// Date objects are changed in place.
		if (isChangedStartedAt && startedAt.after(endedAt)) {
			endedAt.setTime(startedAt.getTime() + 1000 * 60 * 60 * 24);
			vacation.setEndedAt(endedAt);
		} else if (!isChangedStartedAt && endedAt.before(startedAt)) {
			startedAt.setTime(endedAt.getTime() - 1000 * 60 * 60 * 24);
			vacation.setStartedAt(startedAt);
		}
		return vacation;
	}

	private void showTypeDialog(final Context context, VacationType selected) {
		List<CommonListDialogItem> items = new ArrayList<>();
		for (final VacationType type : VacationType.values()) {
			// HIDDEN is never offered as a choice; the vacation's current type is marked as
			// selected.
			if (type == VacationType.HIDDEN) {
				continue;
			}
			items.add(new CommonListDialogItem(VacationTypeResources.getVacationTypeLabel(getContext(), type, ""), type, selected == type));
		}
		if (context != null) {
			CommonListDialog dialog = DialogFactory.createListDialog(
					context,
					items,
					android.R.string.ok,
					android.R.string.cancel);

			dialog.setConfirmListener((CommonListDialog.ConfirmListener<VacationType>) this::onTypeSelected);
			dialog.show();
		}
	}

	private void onTypeSelected(VacationType type) {
		vacation.setType(type);
		vacationSubject.onNext(vacation);
	}
}
