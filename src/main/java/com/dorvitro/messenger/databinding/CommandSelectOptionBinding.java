/*
 * Abstract data-binding class for the command option picker. It exposes the back button, the
 * option list, the search box and the title, and has no bound variables. A generated subclass
 * fills these fields from the inflated layout, so callers reach the views directly instead of
 * looking them up by id.
 */
package com.dorvitro.messenger.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class CommandSelectOptionBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout btnBack;

  @NonNull
  public final RecyclerView optionList;

  @NonNull
  public final EditText searchView;

  @NonNull
  public final TextView title;

  /**
   * Stores the looked-up views in final fields; the local field count is passed through to the
   * superclass.
   */
  protected CommandSelectOptionBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                       FrameLayout btnBack, RecyclerView optionList, EditText searchView,
                                       TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnBack = btnBack;
    this.optionList = optionList;
    this.searchView = searchView;
    this.title = title;
  }
}
