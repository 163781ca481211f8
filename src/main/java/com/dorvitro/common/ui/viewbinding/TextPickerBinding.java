/*
 * Gives typed access to the single WheelPicker of R.layout.layout_text_picker. inflate builds the
 * layout and passes the root to bind, which needs a view with id textPicker and a LinearLayout
 * root.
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

public final class TextPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final WheelPicker textPicker;

  private TextPickerBinding(@NonNull LinearLayout rootView, @NonNull WheelPicker textPicker) {
    this.rootView = rootView;
    this.textPicker = textPicker;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TextPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is attached by hand afterwards, so parent must be non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.layout_text_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextPickerBinding bind(@NonNull View rootView) {
    // With only one required view, a plain check takes the place of a labeled block. A missing
    // textPicker throws a NullPointerException carrying its full resource name.
    int id = R.id.textPicker;
    WheelPicker textPicker = rootView.findViewById(id);
    if (textPicker == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new TextPickerBinding((LinearLayout) rootView, textPicker);
  }
}
