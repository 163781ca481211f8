/*
 * Data-binding implementation for the command dialog. It shows the view model's title LiveData in
 * the first TextView. Three dirty bits record what changed: the title value, the command variable,
 * or a full invalidate. Setters and LiveData callbacks set bits under the object's lock and
 * request a rebind. executeBindings then takes the bits and clears them, and re-reads
 * command.title. It moves the LiveData observation to that object and writes its current value to
 * the TextView. Example: setCommand(vm) sets 0x2, and the next executeBindings sees 0x2 & 0x7 !=
 * 0, so it observes vm.title and shows its value. With a null command, it stops observing and
 * shows null.
 */
package com.dorvitro.messenger.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dorvitro.messenger.R;

public class CommandDialogBindingImpl extends CommandDialogBinding  {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Maps view ids to binding array slots 2–4; slots 0 and 1 are the untagged root and title
    // views.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.btnBack, 2);
    sViewsWithIds.put(R.id.confirm, 3);
    sViewsWithIds.put(R.id.dialogElementList, 4);
  }
  // views
  @NonNull
  private final android.widget.LinearLayout mboundView0;
  @NonNull
  private final android.widget.TextView mboundView1;

  public CommandDialogBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // Five slots: root, title text, back button, confirm, element list.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }
  private CommandDialogBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // One local field, slot 0, for the observed command.title LiveData.
    super(bindingComponent, root, 1
        , (android.widget.FrameLayout) bindings[2]
        , (android.widget.TextView) bindings[3]
        , (android.widget.LinearLayout) bindings[4]
        );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // Clears the binding tag so the view is no longer marked as a data-binding target.
    this.mboundView0.setTag(null);
    this.mboundView1 = (android.widget.TextView) bindings[1];
    this.mboundView1.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Sets only the full-refresh bit; the all-ones starting value is replaced here.
        mDirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // 8 is the binding id of the "command" variable
    if (8 == variableId) {
      setCommand((com.dorvitro.messenger.ui.channel.command.CommandDialogViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setCommand(@Nullable com.dorvitro.messenger.ui.channel.command.CommandDialogViewModel Command) {
    this.mCommand = Command;
    synchronized(this) {
        // Marks the command as changed so the next executeBindings reads the new title LiveData.
        mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(8);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
        case 0 :
            // Local field 0 is the title LiveData registered in executeBindings.
            return onChangeCommandTitle((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
    }
    return false;
  }
  private boolean onChangeCommandTitle(androidx.lifecycle.MutableLiveData<java.lang.String> CommandTitle, int fieldId) {
    switch (fieldId) {
      // 0 means the whole observable changed
      case 0: {
        synchronized(this) {
            // A new title value only needs the text re-set, so flag 0x1 is enough.
            mDirtyFlags |= 0x1L;
        }
        return true;
      }
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Taking and clearing the flags together under the lock keeps changes that arrive during
      // binding for the next pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
        androidx.lifecycle.MutableLiveData<java.lang.String> commandTitle = null;
        java.lang.String commandTitleConvertCharSequence = null;
        com.dorvitro.messenger.ui.channel.command.CommandDialogViewModel command = mCommand;

        // 0x7 covers all three flags, so any change re-reads the whole chain.
        if ((dirtyFlags & 0x7L) != 0) {



                if (command != null) {
                    // read command.title
                    commandTitle = command.title;
                }
                // Runs even when commandTitle is null, which drops the old observation so a
                // replaced view model's LiveData no longer triggers rebinds.
                updateLiveDataRegistration(0, commandTitle);


                if (commandTitle != null) {
                    // read command.title.getValue()
                    commandTitleConvertCharSequence = commandTitle.getValue();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x7L) != 0) {
            // Null title or command shows as null text.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, commandTitleConvertCharSequence);
        }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): command.title
      flag 1 (0x2L): command
      flag 2 (0x4L): null
    flag mapping end*/
}
