package com.dorvitro.messenger.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.dorvitro.messenger.R;

/**
 * Applies three of the six variables to nameView: name becomes its text, selected picks its
 * background drawable and onClickListener handles its clicks. setSelected, setOnClickListener and
 * setName each set their own dirty bit and request a rebind. executeBindings then updates only the
 * view properties whose bits are set, with the full-rebind bit 0x40 included in every mask.
 * memberId, itemId and itemCount are only stored and never shown.
 */
public class MemberItemBindingImpl extends MemberItemBinding {
    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    private static final android.util.SparseIntArray VIEWSWITHIDS = null;

    /**
     * Every bit is set until the constructor's invalidateAll sets 0x40. The bits are 0x2 for
     * selected, 0x8 for the click listener, 0x20 for the name and 0x40 for a full rebind.
     */
    private long mDirtyFlags = -1L;

    private final android.widget.LinearLayout container;

    public MemberItemBindingImpl(DataBindingComponent bindings, View root) {
        // There are two view slots: 0 is the root LinearLayout and 1 is the name TextView; no
        // views are looked up by id.
        this(bindings, root, mapBindings(bindings, root, 2, INCLUDES, VIEWSWITHIDS));
    }

    private MemberItemBindingImpl(DataBindingComponent bindings, View root, Object[] views) {
        super(bindings, root, 0, (TextView) views[1]);
        container = (android.widget.LinearLayout) views[0];
        container.setTag(null);
        nameView.setTag(null);
        setRootTag(root);
        // Invalidate all binding items.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x40 matches all three masks in executeBindings (0x42, 0x48, 0x60), so the first
            // pass sets the background, the listener and the text.
            mDirtyFlags = 64L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Each id goes to its typed setter; the casts to boolean and long unbox the value, so a
        // wrongly typed value throws ClassCastException, and an unknown id returns false.
        if (5 == variableId) {
            setMemberId((java.lang.String) variable);
        } else if (3 == variableId) {
            setSelected((boolean) variable);
        } else if (7 == variableId) {
            setItemCount((long) variable);
        } else if (4 == variableId) {
            setOnClickListener((android.view.View.OnClickListener) variable);
        } else if (1 == variableId) {
            setItemId((long) variable);
        } else if (6 == variableId) {
            setName((java.lang.String) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Sets the variable value
     *
     * @param memberId The variable value
     */
    @Override
    public void setMemberId(java.lang.String memberId) {
        // Like setItemCount and setItemId, this only stores the value, sets no dirty bit and
        // requests no rebind.
        this.memberId = memberId;
    }

    /**
     * Sets the variable value
     *
     * @param selected The variable value
     */
    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        synchronized (this) {
            // Bit 0x2 with mask 0x42 reapplies only the background; for example, a setSelected
            // call alone leaves 0x2, so the listener and the text are not touched.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    /**
     * Sets the variable value
     *
     * @param itemCount The variable value
     */
    @Override
    public void setItemCount(long itemCount) {
        this.itemCount = itemCount;
    }

    /**
     * Sets the variable value
     *
     * @param onClickListener The variable value
     */
    @Override
    public void setOnClickListener(android.view.View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        synchronized (this) {
            // Bit 0x8 with mask 0x48 resets only the click listener on the next pass.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    /**
     * Sets the variable value
     *
     * @param itemId The variable value
     */
    @Override
    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    /**
     * Sets the variable value
     *
     * @param name The variable value
     */
    @Override
    public void setName(java.lang.String name) {
        this.mName = name;
        synchronized (this) {
            // Bit 0x20 with mask 0x60 resets only the text on the next pass.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(6);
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
        synchronized (this) {
            // The flags are read and cleared under the lock the setters use, so a setter that runs
            // during binding queues its bit for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean selected = this.selected;
        android.view.View.OnClickListener onClickListener = this.onClickListener;
        java.lang.String name = this.mName;
        android.graphics.drawable.Drawable rootViewSelectedBgDrawableBgSelectedMember = null;

        // The drawable is resolved only when selection changed or on a full rebind; otherwise it
        // stays null and the setBackground call below is skipped under the same mask.
        if ((dirtyFlags & 0x42L) != 0) {


            if ((dirtyFlags & 0x42L) != 0) {
                if (selected) {

                    dirtyFlags |= 0x100L;
                } else {

                    dirtyFlags |= 0x80L;
                }
            }


            android.content.Context rootViewSelectedBgDrawableBgSelectedMemberRootViewGetContextR0;
            int rootViewSelectedBgDrawableBgSelectedMemberRootViewGetContextBgSelectedDepartmentBgSelectedMember;
            // Each branch uses nameView's context and picks one of two drawable ids by the
            // selected flag; AppCompatResources then loads that id.
            if (selected) {
                rootViewSelectedBgDrawableBgSelectedMemberRootViewGetContextR0 = this.nameView.getContext();
                rootViewSelectedBgDrawableBgSelectedMemberRootViewGetContextBgSelectedDepartmentBgSelectedMember = R.drawable.bg_selected_department;
            } else {
                rootViewSelectedBgDrawableBgSelectedMemberRootViewGetContextR0 = this.nameView.getContext();
                rootViewSelectedBgDrawableBgSelectedMemberRootViewGetContextBgSelectedDepartmentBgSelectedMember = R.drawable.bg_selected_member;
            }
            rootViewSelectedBgDrawableBgSelectedMember = androidx.appcompat.content.res.AppCompatResources.getDrawable(rootViewSelectedBgDrawableBgSelectedMemberRootViewGetContextR0, rootViewSelectedBgDrawableBgSelectedMemberRootViewGetContextBgSelectedDepartmentBgSelectedMember);
        }
        // A null listener is passed on as well, which clears nameView's click handler.
        if ((dirtyFlags & 0x48L) != 0) {
            this.nameView.setOnClickListener(onClickListener);
        }
        if ((dirtyFlags & 0x60L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameView, name);
        }
        // The background is set on nameView, not on the root container, so only the name area
        // changes with selection.
        if ((dirtyFlags & 0x42L) != 0) {
            ViewBindingAdapter.setBackground(this.nameView, rootViewSelectedBgDrawableBgSelectedMember);
        }
    }

}
