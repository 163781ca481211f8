/*
 * Search result adapter for image gathering. Item rows are inflated from the image gather layout
 * and bound by an ImageGatherViewHolder, and the empty-result row and click handling come from
 * SearchResultAdapter.
 */
package com.dorvitro.messenger.ui.search.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.ui.search.a.holder.GatherViewHolder;
import com.dorvitro.messenger.ui.search.a.holder.ImageGatherViewHolder;

public class ImageGatherAdapter extends SearchResultAdapter {

    @Override
    public GatherViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createImageViewHolder(parent, viewType);
    }

    public ImageGatherViewHolder createImageViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_image_gather_item, parent, false);
        return new ImageGatherViewHolder(view);
    }

}
