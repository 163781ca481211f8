/*
 * Base view holder for gathered-message rows: each subclass finds its views once and fills them
 * per message in bind.
 */
package com.dorvitro.messenger.ui.search.a.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.messenger.data.GatheredMessage;

public abstract class GatherViewHolder extends RecyclerView.ViewHolder {

    public GatherViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(GatheredMessage message);

}
