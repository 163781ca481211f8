/*
 * Holds a list row that shows one line of text, which setEmptyMessage looks up from a string
 * resource id after the holder is built.
 */
package com.dorvitro.messenger.ui.main.starChannel.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.messenger.R;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;

public class EmptyMessageViewHolder extends RecyclerView.ViewHolder {

    private Context context;
    private View rootView;

    private TextView emptyMessageView;

    public EmptyMessageViewHolder(View itemView, RecyclerViewExpandableItemManager expandableItemManager) {
        super(itemView);

        context = itemView.getContext();
        rootView = itemView;


        emptyMessageView = (TextView) itemView.findViewById(R.id.tv_empty_message);
    }

    /**
     * Any id of zero or below clears the text instead of looking up a resource, so a caller can
     * pass 0 to show no message.
     */
    public void setEmptyMessage(int resourceId) {
        if (resourceId > 0) {
            emptyMessageView.setText(context.getResources().getString(resourceId));
        } else {
            emptyMessageView.setText("");
        }
    }
}
