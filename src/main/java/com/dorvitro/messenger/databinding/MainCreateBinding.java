/*
 * Abstract data-binding class for the create-channel screen layout. It exposes the container, the
 * title and the name and description inputs, and holds the create-channel view model as its bound
 * variable. A subclass supplies the views and implements setViewModel to store the view model and
 * refresh bound expressions.
 */
package com.dorvitro.messenger.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.dorvitro.messenger.ui.main.create.CreateChannelViewModel;

public abstract class MainCreateBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final TextView title;

  @NonNull
  public final EditText nameEdit;

  @NonNull
  public final EditText descriptionEdit;

  /**
   * Bound variable set through setViewModel.
   */
  @Bindable
  protected CreateChannelViewModel mViewModel;

  /**
   * The root field holds the FrameLayout argument, while _root goes to the superclass as the
   * binding's root view.
   */
  protected MainCreateBinding(Object _bindingComponent, View _root, int _localFieldCount,
                              FrameLayout root, TextView title, EditText nameEdit,
                              EditText descriptionEdit) {
    super(_bindingComponent, _root, _localFieldCount);
    this.root = root;
    this.title = title;
    this.nameEdit = nameEdit;
    this.descriptionEdit = descriptionEdit;
  }

  public abstract void setViewModel(@Nullable CreateChannelViewModel viewModel);
}
