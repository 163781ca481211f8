/*
 * Wraps an existing loading placeholder whose root is a ShimmerFrameLayout and exposes three plain
 * child views: circle, row1 and row2. There is only bind, which NavigationBinding calls on its
 * profile loading view. bind throws a NullPointerException naming the first of the three ids it
 * cannot find.
 */
package com.dorvitro.common.ui.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.dorvitro.common.ui.R;
import com.facebook.shimmer.ShimmerFrameLayout;

public final class ProfileLoadingBinding implements ViewBinding {
  @NonNull
  private final ShimmerFrameLayout rootView;

  @NonNull
  public final View circle;

  @NonNull
  public final View row1;

  @NonNull
  public final View row2;

  private ProfileLoadingBinding(@NonNull ShimmerFrameLayout rootView, @NonNull View circle,
      @NonNull View row1, @NonNull View row2) {
    this.rootView = rootView;
    this.circle = circle;
    this.row1 = row1;
    this.row2 = row2;
  }

  @Override
  @NonNull
  public ShimmerFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileLoadingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.circle;
      View circle = rootView.findViewById(id);
      if (circle == null) {
        break missingId;
      }

      id = R.id.row1;
      View row1 = rootView.findViewById(id);
      if (row1 == null) {
        break missingId;
      }

      id = R.id.row2;
      View row2 = rootView.findViewById(id);
      if (row2 == null) {
        break missingId;
      }

      // Runs once all three children exist. A root that is not a ShimmerFrameLayout fails the
      // cast.
      return new ProfileLoadingBinding((ShimmerFrameLayout) rootView, circle, row1, row2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
