/*
 * Binds one command-dialog form element to its row of views: an edit text, a title, a label, an
 * optional marker and a confirm view. setElementModel stores the CommandDialogElementModel, marks
 * it dirty and asks for a rebind. executeBindings then reads the model and sets backgrounds,
 * hints, texts, max length, visibility and minimum height. Typing in the edit text or the confirm
 * view goes through two indexed text watchers into onIndexedTextChanged, which writes the text
 * back with setInput. The dirty bits in mDirtyFlags are shared between the setters and
 * executeBindings under a lock on this.
 */
package com.dorvitro.messenger.databinding;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.binding.callback.IndexedTextChangedListener;
import com.dorvitro.messenger.data.CommandDialogElement;
import com.dorvitro.messenger.data.view.CommandDialogElementModel;
import com.dorvitro.messenger.ui.channel.command.CommandDialogActivity;
import com.dorvitro.messenger.ui.channel.command.CommandDialogViewModel;

public class CommandDialogElementBindingImpl extends CommandDialogBinding2 implements IndexedTextChangedListener.IndexedTextChangedCallback {
    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    private static final SparseIntArray VIEWSWITHIDS = new SparseIntArray();

    static {
        // R.id.invalid is the only view listed by id, and it maps to slot 6 of the seven-slot
        // array that mapBindings fills; the other slots are filled without this table.
        VIEWSWITHIDS.put(R.id.invalid, 6);
    }

    /**
     * Starts with every bit set until the constructor's invalidateAll replaces it with 0x4. Bit
     * 0x2 means the element model changed and 0x4 means a full rebind; higher bits only ever live
     * in the local copy inside executeBindings.
     */
    private long mDirtyFlags = -1L;

    private final android.widget.LinearLayout container;
    private final TextView labelView;
    private final TextView optionalView;
    private final TextViewBindingAdapter.OnTextChanged editTextWatcher;
    private final TextViewBindingAdapter.OnTextChanged inputWatcher;

    public CommandDialogElementBindingImpl(DataBindingComponent bindings, View root) {
        this(bindings, root, mapBindings(bindings, root, 7, INCLUDES, VIEWSWITHIDS));
    }

    /**
     * The superclass receives the EditText and three TextViews from slots 3, 5, 6 and 4, while
     * slots 0 to 2 are kept here as the container, label and optional views; clearing their tags
     * stops the binding tags from staying on the views.
     */
    private CommandDialogElementBindingImpl(DataBindingComponent bindings, View root, Object[] views) {
        super(bindings, root, 0
                , (EditText) views[3]
                , (android.widget.TextView) views[5]
                , (android.widget.TextView) views[6]
                , (android.widget.TextView) views[4]
        );
        this.editText.setTag(null);
        this.tvCommandTitle.setTag(null);
        container = (android.widget.LinearLayout) views[0];
        container.setTag(null);
        labelView = (TextView) views[1];
        labelView.setTag(null);
        optionalView = (TextView) views[2];
        optionalView.setTag(null);
        this.tvCommandConfirm.setTag(null);
        setRootTag(root);
        // Each watcher carries its own index so that the single onIndexedTextChanged callback can
        // tell which view fired; they are created once here and attached during the first
        // executeBindings.
        editTextWatcher = new IndexedTextChangedListener(this, 1);
        inputWatcher = new IndexedTextChangedListener(this, 2);
        // Invalidate all binding items.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 lies inside the 0x6 mask, so the next pass both applies all model-derived view
            // properties and attaches the text watchers.
            mDirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Non-zero means a requested rebind has not yet run executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only ids 8 and 2 belong to this layout; any other id returns false so the caller knows
        // the variable was not set.
        if (8 == variableId) {
            setCommandViewModel((CommandDialogViewModel) variable);
        } else if (2 == variableId) {
            setElementModel((CommandDialogElementModel) variable);

        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Sets the variable value
     *
     * @param channelCommandViewModel The variable value
     */
    @Override
    public void setCommandViewModel(CommandDialogViewModel channelCommandViewModel) {
        // Only stores the value: it sets no dirty bit and requests no rebind, and executeBindings
        // never reads it, so setting it changes no view.
        this.mChannelCommandViewModel = channelCommandViewModel;
    }

    /**
     * Sets the variable value
     *
     * @param commandDialogElement The variable value
     */
    @Override
    public void setElementModel(CommandDialogElementModel commandDialogElement) {
        this.mCommandDialogElement = commandDialogElement;
        synchronized (this) {
            // Bit 0x2 makes the next executeBindings reapply every model-derived property; the
            // views are updated in that pass, not within this call.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so a field change never invalidates this binding.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the same lock the setters use, so a setter that
        // runs during binding sets fresh bits for the next pass instead of losing them.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int elementModelMaxLength = 0;
        com.dorvitro.messenger.data.CommandDialogElement.Type elementModelType = null;
        int elementModelTypeInt = 0;
        java.lang.String elementModelLabel = null;
        com.dorvitro.messenger.data.view.CommandDialogElementModel elementModel = mCommandDialogElement;
        java.lang.String elementModelPlaceholder = null;
        boolean elementModelError = false;
        java.lang.String elementModelTitle = null;
        android.graphics.drawable.Drawable elementModelErrorBgDrawableCommandEditText = null;
        android.graphics.drawable.Drawable elementModelErrorBgDrawableCommandButton = null;
        java.lang.String elementModelTitleTvCommandTitle = null;
        boolean elementModelOptional = false;
        float elementModelTypeTextAreaEditTextAndroidMinHeight = 0f;
        int elementModelSelectCommandConfirmVisibility = 0;
        int elementModelSelectEditTextVisibility = 0;
        boolean elementModelTitleNotNull = false;

        // True after setElementModel (0x2) or invalidateAll (0x4). For example, the constructor
        // leaves 0x4, and 0x4 & 0x6 = 0x4 runs this block.
        if ((dirtyFlags & 0x6L) != 0) {


            // With a null model the defaults stay in place: maxLength 0, null type and strings,
            // and error and optional false. These give normal backgrounds, text height, a visible
            // edit text, a hidden confirm view, a visible optional view and an empty title.
            if (elementModel != null) {
                // read elementModel.maxLength
                elementModelMaxLength = elementModel.getMaxLength();
                // read elementModel.type
                elementModelType = elementModel.getType();
                // read elementModel.label
                elementModelLabel = elementModel.getLabel();
                // read elementModel.placeholder
                elementModelPlaceholder = elementModel.getPlaceholder();
                // read elementModel.hint
                elementModelTitle = elementModel.getHint();
                // read elementModel.error
                elementModelError = elementModel.isError();
                // read elementModel.optional
                elementModelOptional = elementModel.isOptional();
            }
            // These bits only record which branch was taken in the local copy; of all of them,
            // only 0x400 is tested later.
            if ((dirtyFlags & 0x6L) != 0) {
                if (elementModelError) {
                    dirtyFlags |= 0x10L;
                    dirtyFlags |= 0x4000L;
                } else {
                    dirtyFlags |= 0x8L;
                    dirtyFlags |= 0x2000L;
                }
            }
            if ((dirtyFlags & 0x6L) != 0) {
                if (elementModelOptional) {
                    dirtyFlags |= 0x1000L;
                } else {
                    dirtyFlags |= 0x800L;
                }
            }

            // Enum constants are compared by reference, so a null type matches neither and takes
            // the non-text-area, non-select branches.
            boolean elementModelTypeTextArea = elementModelType == CommandDialogElement.Type.TextArea;
            boolean elementModelTypeSelect = elementModelType == CommandDialogElement.Type.Select;
            elementModelTitleNotNull = elementModelTitle != null;
            // read elementModel.error ? bg_invalid_command_dialog_element : bg_command_dialog_element
            Context editTextContext = editText.getContext();
            // One error flag picks the invalid background for both the edit text and the confirm
            // view, or the normal background for both, each loaded from that view's own context.
            elementModelErrorBgDrawableCommandEditText = elementModelError ? AppCompatResources.getDrawable(editTextContext, R.drawable.bg_invalid_command_dialog_element) : AppCompatResources.getDrawable(editTextContext, R.drawable.bg_command_dialog_element);
            elementModelErrorBgDrawableCommandButton = elementModelError ? AppCompatResources.getDrawable(tvCommandConfirm.getContext(), R.drawable.bg_invalid_command_dialog_element) : AppCompatResources.getDrawable(tvCommandConfirm.getContext(), R.drawable.bg_command_dialog_element);
            // read elementModel.optional ? View.GONE : View.VISIBLE
            elementModelSelectCommandConfirmVisibility = elementModelOptional ? android.view.View.GONE : android.view.View.VISIBLE;
            if ((dirtyFlags & 0x6L) != 0) {
                if (elementModelTypeTextArea) {
                    dirtyFlags |= 0x40L;
                } else {
                    dirtyFlags |= 0x20L;
                }
            }
            if ((dirtyFlags & 0x6L) != 0) {
                if (elementModelTypeSelect) {
                    dirtyFlags |= 0x100L;
                    dirtyFlags |= 0x10000L;
                } else {
                    dirtyFlags |= 0x80L;
                    dirtyFlags |= 0x8000L;
                }
            }
            if ((dirtyFlags & 0x6L) != 0) {
                if (elementModelTitleNotNull) {
                    dirtyFlags |= 0x400L;
                } else {
                    dirtyFlags |= 0x200L;
                }
            }
            // read (elementModel.type == TextArea) ? textarea height : text height
            elementModelTypeTextAreaEditTextAndroidMinHeight = elementModelTypeTextArea ? editText.getResources().getDimension(R.dimen.command_dialog_element_textarea_height) : editText.getResources().getDimension(R.dimen.command_dialog_element_text_height);
            // read (elementModel.type == Select) ? View.VISIBLE : View.GONE
            elementModelTypeInt = elementModelTypeSelect ? android.view.View.VISIBLE : android.view.View.GONE;
            // read (elementModel.type == Select) ? View.GONE : View.VISIBLE
            elementModelSelectEditTextVisibility = elementModelTypeSelect ? android.view.View.GONE : android.view.View.VISIBLE;
        }

        // 0x400 is set only when the hint is non-null, so the hint is formatted into the
        // command_dialog_hint string as its argument.
        if ((dirtyFlags & 0x400L) != 0) {
            elementModelTitleTvCommandTitle = tvCommandTitle.getResources().getString(R.string.command_dialog_hint, elementModelTitle);
        }
        // A null hint shows an empty title rather than null; outside a model pass the value is
        // null, but it is used only under the same 0x6 mask.
        if ((dirtyFlags & 0x6L) != 0) {
            // no hint shows an empty text
            if (!elementModelTitleNotNull) {
                elementModelTitleTvCommandTitle = "";
            }
        } else {
            elementModelTitleTvCommandTitle = null;
        }

        // Select elements show the confirm view and hide the edit text, and every other type does
        // the reverse; max length goes to both views, and optionalView is hidden when optional is
        // true.
        if ((dirtyFlags & 0x6L) != 0) {
            ViewBindingAdapter.setBackground(this.editText, elementModelErrorBgDrawableCommandEditText);
            this.editText.setHint(elementModelPlaceholder);
            androidx.databinding.adapters.TextViewBindingAdapter.setMaxLength(this.editText, elementModelMaxLength);
            this.editText.setVisibility(elementModelSelectEditTextVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvCommandTitle, elementModelTitleTvCommandTitle);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.labelView, elementModelLabel);
            this.optionalView.setVisibility(elementModelSelectCommandConfirmVisibility);
            ViewBindingAdapter.setBackground(this.tvCommandConfirm, elementModelErrorBgDrawableCommandButton);
            androidx.databinding.adapters.TextViewBindingAdapter.setMaxLength(this.tvCommandConfirm, elementModelMaxLength);
            this.tvCommandConfirm.setVisibility(elementModelTypeInt);
            // Text areas get the textarea height dimension as minimum height, and every other
            // type, null included, gets the text height.
            CommandDialogActivity.setMinimumHeightCompat(this.editText, elementModelTypeTextAreaEditTextAndroidMinHeight);
        }
        // The watchers are attached only when bit 0x4 is set, on the first pass or after
        // invalidateAll, so setElementModel alone (0x2) never registers them again. They read
        // mCommandDialogElement only when text changes, so they follow a swapped model without
        // being attached again.
        if ((dirtyFlags & 0x4L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editText, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged) null, this.editTextWatcher, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, (androidx.databinding.InverseBindingListener) null);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.tvCommandConfirm, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged) null, this.inputWatcher, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, (androidx.databinding.InverseBindingListener) null);
        }
    }

    @Override
    public final void onIndexedTextChanged(int index, java.lang.CharSequence input, int start, int before, int count) {
        // Both indexes write the text to the same model through setInput; while no model is set,
        // typed text is dropped.
        if (index == 1) {
            // commandDialogElement.setInput(input)
            CommandDialogElementModel elementModel = this.mCommandDialogElement;
            if (elementModel != null) {
                elementModel.setInput(input);
            }
        } else if (index == 2) {
            // commandDialogElement.setInput(input)
            CommandDialogElementModel elementModel = this.mCommandDialogElement;
            if (elementModel != null) {
                elementModel.setInput(input);
            }
        }
    }
}
