/*
 * Declares the bindable variables of a member list row: name, member id, item id, item count,
 * selected state and click listener, plus the single nameView that the subclass binds. Each setter
 * is abstract, and it is up to the implementation whether a setter triggers a rebind.
 */
package com.dorvitro.messenger.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class MemberItemBinding extends ViewDataBinding {
    @Bindable
    protected String mName;

    @Bindable
    protected String memberId;

    @Bindable
    protected long itemId;

    @Bindable
    protected long itemCount;

    @Bindable
    protected boolean selected;

    @Bindable
    protected android.view.View.OnClickListener onClickListener;
    public final TextView nameView;

    protected MemberItemBinding(Object _bindingComponent, View _root, int _localFieldCount
                                , TextView nameView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.nameView = nameView;
    }

    public abstract void setOnClickListener(android.view.View.OnClickListener onClickListener);

    public abstract void setItemId(long itemId);

    public abstract void setItemCount(long itemCount);

    public abstract void setSelected(boolean selected);

    public abstract void setMemberId(java.lang.String memberId);

    public abstract void setName(java.lang.String name);
}
