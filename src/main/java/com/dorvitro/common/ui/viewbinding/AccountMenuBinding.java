/*
 * Finds the two account menu buttons under a given root and holds them with that root, which must
 * be a LinearLayout. The private constructor means every binding comes from bind, which either
 * returns one with both buttons found or throws.
 */
package com.dorvitro.common.ui.viewbinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.dorvitro.common.ui.R;

/**
 * Views of the drawer's account menu (switch account, manage accounts). Created only through bind,
 * as NavigationBinding does for R.id.accountMenuBinding.
 */
public final class AccountMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView switchAccountButton;

  @NonNull
  public final TextView manageAccountButton;

  private AccountMenuBinding(@NonNull LinearLayout rootView,
      @NonNull TextView switchAccountButton, @NonNull TextView manageAccountButton) {
    this.rootView = rootView;
    this.switchAccountButton = switchAccountButton;
    this.manageAccountButton = manageAccountButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountMenuBinding bind(@NonNull View rootView) {
    int id;
    // Inside the labeled block, each failed lookup leaves with id still holding the view it could
    // not find. Only when both lookups succeed does the block return.
    missingId: {
      id = R.id.switchAccountButton;
      TextView switchAccountButton = rootView.findViewById(id);
      if (switchAccountButton == null) {
        break missingId;
      }

      id = R.id.manageAccountButton;
      TextView manageAccountButton = rootView.findViewById(id);
      if (manageAccountButton == null) {
        break missingId;
      }

      // If the root passed in is not a LinearLayout, this cast throws ClassCastException.
      return new AccountMenuBinding((LinearLayout) rootView, switchAccountButton,
          manageAccountButton);
    }
    // Turns the missing id into its resource name for the exception message, for example the name
    // of R.id.manageAccountButton when only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
