/*
 * Binds a channel-creation screen's views to a CreateChannelViewModel through Android data
 * binding. The constructor finds the views with mapBindings, creates indexed click and
 * after-text-changed listeners, and marks every binding dirty. A new view model, or a change in
 * one of four observed LiveData values, ORs a bit into mDirtyFlags under the object's lock and
 * requests a rebind. executeBindings then takes and clears those bits and refreshes only the views
 * tied to them. User edits and clicks come back through onIndexedAfterTextChanged and
 * onIndexedClick, which forward them to view-model methods.
 */
package com.dorvitro.messenger.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvitro.messenger.R;

/**
 * Implements both indexed callback interfaces itself, so every listener made in the constructor
 * lands in one switch per event type, chosen by the integer given when that listener was created.
 */
public class CreateBindingImpl extends MainCreateBinding implements com.dorvitro.messenger.binding.callback.IndexedClickListener.IndexedClickCallback, com.dorvitro.messenger.binding.callback.IndexedAfterTextChangedListener.IndexedAfterTextChangedCallback {

    /**
     * No included layouts, so mapBindings has no nested bindings to build.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Only btn_back needs an explicit slot because it carries no binding expression;
        // mapBindings stores it at index 8, which the superclass receives as a FrameLayout.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.btn_back, 8);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.TextView titleText;
    @NonNull
    private final android.widget.ImageView clearIcon;
    @NonNull
    private final android.widget.TextView subtitleText;
    @NonNull
    private final android.widget.ImageView deleteIcon;
    // listeners
    @NonNull
    private final androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged mboundView1androidTextAttrChanged;
    @NonNull
    private final android.view.View.OnClickListener mCallback1;
    @NonNull
    private final android.view.View.OnClickListener mCallback5;
    @NonNull
    private final android.view.View.OnClickListener mCallback3;
    @NonNull
    private final androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged mboundView6androidTextAttrChanged;

    public CreateBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 is the size of the bindings array, covering indexes 0 through 8 that the private
        // constructor reads.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private CreateBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 4 is the number of LiveData observer slots (0 to 3) that updateLiveDataRegistration
        // fills and onFieldChange dispatches on.
        super(bindingComponent, root, 4
            , (android.widget.FrameLayout) bindings[8]
            , (android.widget.TextView) bindings[1]
            , (android.widget.EditText) bindings[6]
            , (android.widget.EditText) bindings[3]
            );
        // Clears the tag that mapBindings used to locate each bound view, so the tag is free again
        // once the view is held in a field.
        this.title.setTag(null);
        this.nameEdit.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.titleText = (android.widget.TextView) bindings[2];
        this.titleText.setTag(null);
        this.clearIcon = (android.widget.ImageView) bindings[4];
        this.clearIcon.setTag(null);
        this.subtitleText = (android.widget.TextView) bindings[5];
        this.subtitleText.setTag(null);
        this.deleteIcon = (android.widget.ImageView) bindings[7];
        this.deleteIcon.setTag(null);
        this.descriptionEdit.setTag(null);
        // Tags the root so this binding can later be recovered from the root view.
        setRootTag(root);
        // listeners
        mboundView1androidTextAttrChanged = new com.dorvitro.messenger.binding.callback.IndexedAfterTextChangedListener(this, 4);
        mCallback1 = new com.dorvitro.messenger.binding.callback.IndexedClickListener(this, 1);
        mCallback5 = new com.dorvitro.messenger.binding.callback.IndexedClickListener(this, 5);
        mCallback3 = new com.dorvitro.messenger.binding.callback.IndexedClickListener(this, 3);
        mboundView6androidTextAttrChanged = new com.dorvitro.messenger.binding.callback.IndexedAfterTextChangedListener(this, 2);
        // Must run after the listeners exist, because the first binding pass attaches them to
        // views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment replaces the all-ones starting value; 0x20 alone passes the
                // 0x3f test and the listener block, so every group with a 0x20 bit is read and its
                // views set.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any remaining bit, including an intermediate one, means a pass is still owed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 8 is accepted; any other id returns false and leaves the binding
        // unchanged.
        if (8 == variableId) {
            setViewModel((com.dorvitro.messenger.ui.main.create.CreateChannelViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.dorvitro.messenger.ui.main.create.CreateChannelViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x10 is part of every group mask (0x31, 0x32, 0x34, 0x38), so a new view model makes
            // all four LiveData be read again and their observers registered again.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateLiveDataRegistration: slot 0 holds
        // getDescription(), 1 getSubtitle(), 2 getTitle(), 3 getName(); the handlers set bits 0x1,
        // 0x2, 0x4 and 0x8 in that order.
        switch (localFieldId) {
            case 0 :
                return onTitleChanged((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onDescriptionChanged((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onSubtitleChanged((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 3 :
                return onHeaderChanged((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onTitleChanged(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelTitle, int fieldId) {
        // Only fieldId 0 marks the slot dirty; any other id returns false, and no rebind follows.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onDescriptionChanged(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelDescription, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onSubtitleChanged(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelSubtitle, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onHeaderChanged(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelHeader, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Bits are copied and reset inside the lock, so a change that arrives during this pass
        // sets fresh bits and gets a pass of its own instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelDescriptionGetValue = null;
        com.dorvitro.messenger.ui.main.create.CreateChannelViewModel viewModel = mViewModel;
        boolean viewModelDescriptionLengthGt0 = false;
        int viewModelDescriptionLengthGt0ViewVISIBLEViewGONE = 0;
        boolean viewModelNameLengthGt0 = false;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelDescription = null;
        int viewModelNameLengthGt0ViewVISIBLEViewGONE = 0;
        java.lang.String viewModelNameGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelName = null;
        int viewModelDescriptionGetValueLength = 0;
        java.lang.String viewModelTitleGetValue = null;
        java.lang.String viewModelSubtitleGetValue = null;
        int viewModelNameGetValueLength = 0;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelTitle = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelSubtitle = null;

        // 0x3f covers bits 0x1 to 0x20; if none is set, no LiveData is read and only the
        // view-update blocks below are tested.
        if ((dirtyFlags & 0x3fL) != 0) {


            // Example: if only the description LiveData changes (0x1), only this group and its
            // view block run; a null view model leaves the LiveData null, the length 0 and the
            // visibility GONE.
            if ((dirtyFlags & 0x31L) != 0) {

                if (viewModel != null) {
                    // read viewModel.Description
                    viewModelDescription = viewModel.getDescription();
                }

                // Registering null (no view model) drops any earlier observer in slot 0, so an old
                // view model's LiveData no longer triggers rebinds.
                updateLiveDataRegistration(0, viewModelDescription);


                if (viewModelDescription != null) {
                    // read viewModel.Description.getValue()
                    viewModelDescriptionGetValue = viewModelDescription.getValue();
                }


                    // read viewModel.Description.getValue().length()
                    viewModelDescriptionGetValueLength = ((viewModelDescriptionGetValue != null) ? viewModelDescriptionGetValue.length() : 0);

                    // read viewModel.Description.getValue().length() > 0
                    viewModelDescriptionLengthGt0 = (viewModelDescriptionGetValueLength) > (0);
                if ((dirtyFlags & 0x31L) != 0) {
                    if(viewModelDescriptionLengthGt0) {
                            dirtyFlags |= 0x80L;
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                            dirtyFlags |= 0x400L;
                    }
                }


                    // read viewModel.Description.getValue().length() > 0 ? View.VISIBLE : View.GONE
                    viewModelDescriptionLengthGt0ViewVISIBLEViewGONE = ((viewModelDescriptionLengthGt0) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // Subtitle group: bit 0x2, a new view model or a full refresh reads getSubtitle() into
            // slot 1.
            if ((dirtyFlags & 0x32L) != 0) {

                if (viewModel != null) {
                    // read viewModel.Subtitle
                    viewModelSubtitle = viewModel.getSubtitle();
                }

                updateLiveDataRegistration(1, viewModelSubtitle);


                if (viewModelSubtitle != null) {
                    // read viewModel.Subtitle.getValue()
                    viewModelSubtitleGetValue = viewModelSubtitle.getValue();
                }
            }
            // Title group: bit 0x4 and slot 2, from getTitle().
            if ((dirtyFlags & 0x34L) != 0) {

                if (viewModel != null) {
                    // read viewModel.Title
                    viewModelTitle = viewModel.getTitle();
                }

                updateLiveDataRegistration(2, viewModelTitle);


                if (viewModelTitle != null) {
                    // read viewModel.Title.getValue()
                    viewModelTitleGetValue = viewModelTitle.getValue();
                }
            }
            // Name group: bit 0x8 and slot 3, from getName(); its length drives deleteIcon the way
            // the description length drives clearIcon.
            if ((dirtyFlags & 0x38L) != 0) {

                if (viewModel != null) {
                    // read viewModel.Name
                    viewModelName = viewModel.getName();
                }

                updateLiveDataRegistration(3, viewModelName);


                if (viewModelName != null) {
                    // read viewModel.Name.getValue()
                    viewModelNameGetValue = viewModelName.getValue();
                }


                    // read viewModel.Name.getValue().length()
                    viewModelNameGetValueLength = ((viewModelNameGetValue != null) ? viewModelNameGetValue.length() : 0);

                    // read viewModel.Name.getValue().length() > 0
                    viewModelNameLengthGt0 = (viewModelNameGetValueLength) > (0);
                if ((dirtyFlags & 0x38L) != 0) {
                    if(viewModelNameLengthGt0) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }


                    // read viewModel.Name.getValue().length() > 0 ? View.VISIBLE : View.GONE
                    viewModelNameLengthGt0ViewVISIBLEViewGONE = ((viewModelNameLengthGt0) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }
        // Example: description "ab" has length 2, so title is enabled and clearIcon is VISIBLE;
        // null or "" gives length 0, so title is disabled and clearIcon is GONE.
        if ((dirtyFlags & 0x31L) != 0) {

            this.title.setEnabled(viewModelDescriptionLengthGt0);
            this.clearIcon.setVisibility(viewModelDescriptionLengthGt0ViewVISIBLEViewGONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.descriptionEdit, viewModelDescriptionGetValue);
        }
        // Only a full refresh (0x20) attaches listeners, so they are set once and a new view model
        // does not attach them again.
        if ((dirtyFlags & 0x20L) != 0) {

            this.title.setOnClickListener(mCallback1);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.nameEdit, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, mboundView1androidTextAttrChanged, (androidx.databinding.InverseBindingListener)null);
            this.clearIcon.setOnClickListener(mCallback3);
            this.deleteIcon.setOnClickListener(mCallback5);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.descriptionEdit, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, mboundView6androidTextAttrChanged, (androidx.databinding.InverseBindingListener)null);
        }
        // Setting nameEdit's text from here fires its after-text watcher, which passes the same
        // text back to updateName.
        if ((dirtyFlags & 0x38L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameEdit, viewModelNameGetValue);
            this.deleteIcon.setVisibility(viewModelNameLengthGt0ViewVISIBLEViewGONE);
        }
        // Shown text is null when no view model or no value is present.
        if ((dirtyFlags & 0x34L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, viewModelTitleGetValue);
        }
        if ((dirtyFlags & 0x32L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleText, viewModelSubtitleGetValue);
        }
    }
    // callback impls
    @Override
    public final void onIndexedAfterTextChanged(int sourceId , android.text.Editable callbackArg_0) {
        // Text changes from nameEdit (id 4) go to updateName and those from descriptionEdit (id 2)
        // go to updateDescription; other ids do nothing.
        switch(sourceId) {
            case 4: {
                // localize variables for thread safety
                // viewModel
                com.dorvitro.messenger.ui.main.create.CreateChannelViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                // If there is no view model or no Editable, the edit is dropped and the view model
                // is not called.
                if (viewModelJavaLangObjectNull && callbackArg_0 != null) {




                    viewModel.updateName(callbackArg_0.toString());
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // viewModel
                com.dorvitro.messenger.ui.main.create.CreateChannelViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull && callbackArg_0 != null) {




                    viewModel.updateDescription(callbackArg_0.toString());
                }
                break;
            }
        }
    }
    /**
     * Source id 1 (title) calls onSaveClick, 3 (clearIcon) calls onClearClick and 5 (deleteIcon)
     * calls onDeleteClick; every branch does nothing while no view model is set.
     */
    @Override
    public final void onIndexedClick(int sourceId , android.view.View callbackArg_0) {
        switch(sourceId) {
            case 5: {
                // localize variables for thread safety
                // viewModel
                com.dorvitro.messenger.ui.main.create.CreateChannelViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.onDeleteClick();
                }
                break;
            }
            case 1: {
                // localize variables for thread safety
                // viewModel
                com.dorvitro.messenger.ui.main.create.CreateChannelViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.onSaveClick();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // viewModel
                com.dorvitro.messenger.ui.main.create.CreateChannelViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.onClearClick();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.Description
        flag 1 (0x2L): viewModel.Subtitle
        flag 2 (0x4L): viewModel.Title
        flag 3 (0x8L): viewModel.Name
        flag 4 (0x10L): viewModel
        flag 5 (0x20L): all bindings
        flag 6 (0x40L): viewModel.Description is empty
        flag 7 (0x80L): viewModel.Description is not empty
        flag 8 (0x100L): viewModel.Name is empty
        flag 9 (0x200L): viewModel.Name is not empty
        flag 10 (0x400L): viewModel.Description is empty
        flag 11 (0x800L): viewModel.Description is not empty
    flag mapping end*/
}
