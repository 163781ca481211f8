/*
 * Gives typed access to the dayPicker, monthPicker and yearPicker WheelPickers of
 * R.layout.layout_date_picker and to the two plain views paddingMonthDay and paddingYearMonth.
 * inflate builds the layout and passes its root to bind. bind looks up the five children in a
 * fixed order and throws a NullPointerException naming the first id it can't find. The root must
 * be a LinearLayout.
 */
package com.dorvitro.common.ui.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.aigestudio.wheelpicker.WheelPicker;
import com.dorvitro.common.ui.R;

public final class DatePickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final WheelPicker dayPicker;

  @NonNull
  public final WheelPicker monthPicker;

  @NonNull
  public final View paddingMonthDay;

  @NonNull
  public final View paddingYearMonth;

  @NonNull
  public final WheelPicker yearPicker;

  private DatePickerBinding(@NonNull LinearLayout rootView, @NonNull WheelPicker dayPicker,
      @NonNull WheelPicker monthPicker, @NonNull View paddingMonthDay,
      @NonNull View paddingYearMonth, @NonNull WheelPicker yearPicker) {
    this.rootView = rootView;
    this.dayPicker = dayPicker;
    this.monthPicker = monthPicker;
    this.paddingMonthDay = paddingMonthDay;
    this.paddingYearMonth = paddingYearMonth;
    this.yearPicker = yearPicker;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DatePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflated root is returned directly and attached afterwards only on request. A null
    // parent therefore works only when attachToParent is false.
    View root = inflater.inflate(R.layout.layout_date_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DatePickerBinding bind(@NonNull View rootView) {
    // Holds the last id tried, which the code after the labeled block reports as the missing view.
    int id;
    missingId: {
      id = R.id.day_picker;
      WheelPicker dayPicker = rootView.findViewById(id);
      if (dayPicker == null) {
        break missingId;
      }

      id = R.id.month_picker;
      WheelPicker monthPicker = rootView.findViewById(id);
      if (monthPicker == null) {
        break missingId;
      }

      id = R.id.padding_month_day;
      View paddingMonthDay = rootView.findViewById(id);
      if (paddingMonthDay == null) {
        break missingId;
      }

      id = R.id.padding_year_month;
      View paddingYearMonth = rootView.findViewById(id);
      if (paddingYearMonth == null) {
        break missingId;
      }

      id = R.id.year_picker;
      WheelPicker yearPicker = rootView.findViewById(id);
      if (yearPicker == null) {
        break missingId;
      }

      // Reached only when all five lookups succeed. The cast throws ClassCastException if bind
      // gets a root that is not a LinearLayout.
      return new DatePickerBinding((LinearLayout) rootView, dayPicker, monthPicker,
          paddingMonthDay, paddingYearMonth, yearPicker);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
