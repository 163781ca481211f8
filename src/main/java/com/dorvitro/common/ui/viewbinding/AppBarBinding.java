/*
 * Gives typed access to the views of R.layout.common_app_bar: two AppBarMenu buttons, a TextView
 * button on the right, a title and two LinearLayout menu containers. inflate creates the layout
 * and passes the new root to bind. bind finds each child by id and fails fast with a
 * NullPointerException naming the first missing id. The root must be a LinearLayout, because bind
 * casts it.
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

import com.dorvitro.common.ui.R;
import com.dorvitro.common.ui.view.appbar.AppBarMenu;

public final class AppBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarMenu btnLeft;

  @NonNull
  public final TextView btnRight;

  @NonNull
  public final AppBarMenu btnSelectAll;

  @NonNull
  public final LinearLayout mainMenuContainer;

  @NonNull
  public final LinearLayout subMenuContainer;

  @NonNull
  public final TextView title;

  private AppBarBinding(@NonNull LinearLayout rootView, @NonNull AppBarMenu btnLeft,
      @NonNull TextView btnRight, @NonNull AppBarMenu btnSelectAll,
      @NonNull LinearLayout mainMenuContainer, @NonNull LinearLayout subMenuContainer,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.btnLeft = btnLeft;
    this.btnRight = btnRight;
    this.btnSelectAll = btnSelectAll;
    this.mainMenuContainer = mainMenuContainer;
    this.subMenuContainer = subMenuContainer;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false returns the layout's own root rather than the parent.
    // The root is then added by hand, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.common_app_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppBarBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up, so after a break the error names exactly the view that was
    // missing.
    int id;
    // Any failed lookup breaks out of this labeled block to the shared error below. Reaching the
    // block's end means all six views were found.
    missingId: {
      id = R.id.btn_left;
      AppBarMenu btnLeft = rootView.findViewById(id);
      if (btnLeft == null) {
        break missingId;
      }

      id = R.id.btn_right;
      TextView btnRight = rootView.findViewById(id);
      if (btnRight == null) {
        break missingId;
      }

      id = R.id.btn_select_all;
      AppBarMenu btnSelectAll = rootView.findViewById(id);
      if (btnSelectAll == null) {
        break missingId;
      }

      id = R.id.main_menu_container;
      LinearLayout mainMenuContainer = rootView.findViewById(id);
      if (mainMenuContainer == null) {
        break missingId;
      }

      id = R.id.sub_menu_container;
      LinearLayout subMenuContainer = rootView.findViewById(id);
      if (subMenuContainer == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      return new AppBarBinding((LinearLayout) rootView, btnLeft, btnRight, btnSelectAll,
          mainMenuContainer, subMenuContainer, title);
    }
    // getResourceName gives the full name, so a missing title yields "Missing required view with
    // ID: <package>:id/title".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
