/*
 * Wraps an existing header view whose root is a ConstraintLayout, exposing the corpName and
 * userName TextViews and the picture and imgArrow ImageViews. With no inflate, it only binds views
 * already in a hierarchy, as NavigationBinding does for its header. bind checks the four ids in
 * order and throws a NullPointerException for the first one not found.
 */
package com.dorvitro.common.ui.viewbinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dorvitro.common.ui.R;

public final class HeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView corpName;

  @NonNull
  public final ImageView imgArrow;

  @NonNull
  public final ImageView picture;

  @NonNull
  public final TextView userName;

  private HeaderBinding(@NonNull ConstraintLayout rootView, @NonNull TextView corpName,
      @NonNull ImageView imgArrow, @NonNull ImageView picture, @NonNull TextView userName) {
    this.rootView = rootView;
    this.corpName = corpName;
    this.imgArrow = imgArrow;
    this.picture = picture;
    this.userName = userName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderBinding bind(@NonNull View rootView) {
    // id keeps the value of the lookup in progress, so a break leaves it pointing at the missing
    // view.
    int id;
    missingId: {
      id = R.id.corpName;
      TextView corpName = rootView.findViewById(id);
      if (corpName == null) {
        break missingId;
      }

      id = R.id.imgArrow;
      ImageView imgArrow = rootView.findViewById(id);
      if (imgArrow == null) {
        break missingId;
      }

      id = R.id.picture;
      ImageView picture = rootView.findViewById(id);
      if (picture == null) {
        break missingId;
      }

      id = R.id.userName;
      TextView userName = rootView.findViewById(id);
      if (userName == null) {
        break missingId;
      }

      // Runs only after all four views were found. A root that is not a ConstraintLayout fails the
      // cast.
      return new HeaderBinding((ConstraintLayout) rootView, corpName, imgArrow, picture, userName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
