/*
 * Holds the abstract data-binding base for the command dialog: the constructor passes the binding
 * component, root view and local field count to ViewDataBinding and keeps the dialog's edit text
 * and three text views. The two @Bindable fields hold the element model and the view model, which
 * concrete subclasses set through the two abstract setters.
 */
package com.dorvitro.messenger.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.dorvitro.messenger.data.view.CommandDialogElementModel;
import com.dorvitro.messenger.ui.channel.command.CommandDialogViewModel;

public abstract class CommandDialogBinding2 extends ViewDataBinding {
    @Bindable
    protected CommandDialogElementModel mCommandDialogElement;
    @Bindable
    protected CommandDialogViewModel mChannelCommandViewModel;
    public final EditText editText;
    public final TextView tvCommandTitle;
    public final TextView tvCommandDescription;
    public final TextView tvCommandConfirm;
    /**
     * The four views arrive already resolved, so the public fields are final for the binding's
     * whole life. _localFieldCount goes to ViewDataBinding unchanged.
     */
    protected CommandDialogBinding2(Object _bindingComponent, View _root, int _localFieldCount,
        EditText editText, TextView tvCommandTitle, TextView tvCommandDescription,
        TextView tvCommandConfirm) {
        super(_bindingComponent, _root, _localFieldCount);
        this.editText = editText;
        this.tvCommandTitle = tvCommandTitle;
        this.tvCommandDescription = tvCommandDescription;
        this.tvCommandConfirm = tvCommandConfirm;
    }
    public abstract void setElementModel(CommandDialogElementModel elementModel);
    public abstract void setCommandViewModel(CommandDialogViewModel commandViewModel);
}
