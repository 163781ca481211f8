/*
 * Gives typed access to the two LinearLayout containers of an existing footer view. There is no
 * inflate, so the view must already exist, as with the footer that NavigationBinding binds. bind
 * looks up helpWithOpinionContainer and then settingContainer, and throws a NullPointerException
 * naming the first one that is absent.
 */
package com.dorvitro.common.ui.viewbinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.dorvitro.common.ui.R;

public final class FooterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout helpWithOpinionContainer;

  @NonNull
  public final LinearLayout settingContainer;

  private FooterBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout helpWithOpinionContainer, @NonNull LinearLayout settingContainer) {
    this.rootView = rootView;
    this.helpWithOpinionContainer = helpWithOpinionContainer;
    this.settingContainer = settingContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FooterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.helpWithOpinionContainer;
      LinearLayout helpWithOpinionContainer = rootView.findViewById(id);
      if (helpWithOpinionContainer == null) {
        break missingId;
      }

      id = R.id.settingContainer;
      LinearLayout settingContainer = rootView.findViewById(id);
      if (settingContainer == null) {
        break missingId;
      }

      // Both lookups succeeded. The root itself must be a LinearLayout, or the cast fails with
      // ClassCastException.
      return new FooterBinding((LinearLayout) rootView, helpWithOpinionContainer,
          settingContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
