/*
 * Builds a list dialog from items that supply their own label resource. Labels are resolved in the
 * constructor, the item at each position is remembered, and a tap passes that item to the
 * registered listener. Showing the dialog first vibrates the device for 10 ms.
 */
package com.dorvitro.messenger.ui.choice;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Vibrator;

import androidx.appcompat.app.AlertDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectionDialog<T extends DisplayNameProvider> extends AlertDialog.Builder implements DialogInterface.OnClickListener {

    public interface ItemClickListener<T> {
        void onClick(T item);
    }

    /**
     * Maps each list position to the item shown there; the constructor fills positions 0 to
     * size-1.
     */
    private Map<Integer, T> itemMap = new HashMap<>();
    private ItemClickListener itemClickListener;

    public SelectionDialog(Context context, List<T> items) {
        super(context);
        String[] itemValues = new String[items.size()];

        // An empty list gives a dialog with no rows.
        for(int i=0; i < items.size(); i++) {
            T item = items.get(i);
            itemValues[i] = context.getString(item.getDisplayNameResId());
            itemMap.put(i, item);
        }

        setItems(itemValues, this);
    }

    public SelectionDialog<T> setTitleRes(int resId) {
        super.setTitle(resId);
        return this;
    }

    @Override
    public AlertDialog.Builder setTitle(int resId) {
        // Delegates to setTitleRes, which calls the superclass version, so both ways of setting
        // the title behave the same.
        return setTitleRes(resId);
    }

    public SelectionDialog<T> setItemClickListener(ItemClickListener<T> itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }

    @Override
    public AlertDialog show() {
        Vibrator vibrator = ((Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE));
        vibrator.vibrate(10L);
        return super.show();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // With no listener set, a tap only closes the dialog, as AlertDialog list items do.
        if (itemClickListener != null) {
            T item = itemMap.get(which);
            itemClickListener.onClick(item);
        }
    }
}
