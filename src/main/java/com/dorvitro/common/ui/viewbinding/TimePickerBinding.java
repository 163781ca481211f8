/*
 * Gives typed access to the amPmPicker, hourPicker and minutePicker WheelPickers of
 * R.layout.layout_time_picker and to a divider TextView. inflate builds the layout and passes it
 * to bind. bind checks am_pm_picker, divider, hour_picker and minute_picker in that order and
 * throws a NullPointerException naming the first one missing. The root must be a LinearLayout.
 */
package com.dorvitro.common.ui.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.aigestudio.wheelpicker.WheelPicker;
import com.dorvitro.common.ui.R;

public final class TimePickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final WheelPicker amPmPicker;

  @NonNull
  public final TextView divider;

  @NonNull
  public final WheelPicker hourPicker;

  @NonNull
  public final WheelPicker minutePicker;

  private TimePickerBinding(@NonNull LinearLayout rootView, @NonNull WheelPicker amPmPicker,
      @NonNull TextView divider, @NonNull WheelPicker hourPicker,
      @NonNull WheelPicker minutePicker) {
    this.rootView = rootView;
    this.amPmPicker = amPmPicker;
    this.divider = divider;
    this.hourPicker = hourPicker;
    this.minutePicker = minutePicker;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TimePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the root, not the parent, is returned. addView follows only on request,
    // and then parent must be non-null.
    View root = inflater.inflate(R.layout.layout_time_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TimePickerBinding bind(@NonNull View rootView) {
    // Each lookup throws on its own instead of breaking out of a shared block. The result is the
    // same: the first missing id, in the order below, is the one reported.
    int id = R.id.am_pm_picker;
    WheelPicker amPmPicker = rootView.findViewById(id);
    if (amPmPicker == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    id = R.id.divider;
    TextView divider = rootView.findViewById(id);
    if (divider == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    id = R.id.hour_picker;
    WheelPicker hourPicker = rootView.findViewById(id);
    if (hourPicker == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    id = R.id.minute_picker;
    WheelPicker minutePicker = rootView.findViewById(id);
    if (minutePicker == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Reached only when all four views are present. A root that is not a LinearLayout fails this
    // cast with ClassCastException.
    return new TimePickerBinding((LinearLayout) rootView, amPmPicker, divider, hourPicker,
        minutePicker);
  }
}
