/*
 * A RecyclerView holder that only wraps the given item view; it binds no data and keeps no state.
 */
package com.dorvitro.messenger.ui.main.starChannel.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;

public class BlankViewHolder extends RecyclerView.ViewHolder {

    public BlankViewHolder(View itemView, RecyclerViewExpandableItemManager expandableItemManager) {
        super(itemView);
    }
}
