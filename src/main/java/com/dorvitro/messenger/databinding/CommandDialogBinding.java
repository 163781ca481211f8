/*
 * Abstract data-binding class for the command dialog layout. It exposes the back button, the
 * confirm text and the container for dialog elements, and holds the bound dialog view model. A
 * generated subclass fills these fields from the inflated views and decides what to update when
 * the view model changes.
 */
package com.dorvitro.messenger.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.dorvitro.messenger.ui.channel.command.CommandDialogViewModel;

public abstract class CommandDialogBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout btnBack;

  @NonNull
  public final TextView confirm;

  @NonNull
  public final LinearLayout dialogElementList;

  /**
   * Bound variable; subclasses update it through setCommand and read it when rebinding.
   */
  @Bindable
  protected CommandDialogViewModel mCommand;

  /**
   * Views arrive already looked up and are stored as final fields, so they stay fixed for the life
   * of the binding.
   */
  protected CommandDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                 FrameLayout btnBack, TextView confirm, LinearLayout dialogElementList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnBack = btnBack;
    this.confirm = confirm;
    this.dialogElementList = dialogElementList;
  }

  public abstract void setCommand(@Nullable CommandDialogViewModel command);
}
