/*
 * Search result adapter for other gathered files. Each row's holder receives the adapter's delete
 * and item-click subjects, so delete taps and container taps reach subscribers through
 * getDeleteObservable and getClickObservable.
 */
package com.dorvitro.messenger.ui.search.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.ui.search.a.holder.GatherViewHolder;
import com.dorvitro.messenger.ui.search.a.holder.OtherGatherViewHolder;

public class OtherGatherAdapter extends SearchResultAdapter {

    @Override
    public GatherViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createOtherViewHolder(parent, viewType);
    }

    public OtherGatherViewHolder createOtherViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_other_gather_item, parent, false);
        return new OtherGatherViewHolder(view, deleteSubject, itemClickSubject);
    }

}
