/*
 * Gives typed access to the views of R.layout.layout_translate under a RelativeLayout root: the
 * translateDescription and translateViewOriginal TextViews and the translateDivider view. inflate
 * creates the layout and passes its root to bind. bind resolves the three ids in order and throws
 * a NullPointerException naming the first one missing.
 */
package com.dorvitro.common.ui.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dorvitro.common.ui.R;

public final class TranslateBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView translateDescription;

  @NonNull
  public final View translateDivider;

  @NonNull
  public final TextView translateViewOriginal;

  private TranslateBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView translateDescription, @NonNull View translateDivider,
      @NonNull TextView translateViewOriginal) {
    this.rootView = rootView;
    this.translateDescription = translateDescription;
    this.translateDivider = translateDivider;
    this.translateViewOriginal = translateViewOriginal;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TranslateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is attached by hand only when attachToParent is true, and only then must parent be
    // non-null.
    View root = inflater.inflate(R.layout.layout_translate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TranslateBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block to the error below, with id still set to the view
    // that was absent.
    missingId: {
      id = R.id.translate_description;
      TextView translateDescription = rootView.findViewById(id);
      if (translateDescription == null) {
        break missingId;
      }

      id = R.id.translate_divider;
      View translateDivider = rootView.findViewById(id);
      if (translateDivider == null) {
        break missingId;
      }

      id = R.id.translate_view_original;
      TextView translateViewOriginal = rootView.findViewById(id);
      if (translateViewOriginal == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException.
      return new TranslateBinding((RelativeLayout) rootView, translateDescription, translateDivider,
          translateViewOriginal);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
