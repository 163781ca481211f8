/*
 * Search result adapter for link gathering. Item rows are inflated from the link gather layout and
 * bound by a LinkGatherViewHolder, and the empty-result row and click handling come from
 * SearchResultAdapter.
 */
package com.dorvitro.messenger.ui.search.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.ui.search.a.holder.GatherViewHolder;
import com.dorvitro.messenger.ui.search.a.holder.LinkGatherViewHolder;

public class LinkGatherAdapter extends SearchResultAdapter {

    @Override
    public GatherViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createLinkViewHolder(parent, viewType);
    }

    public LinkGatherViewHolder createLinkViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_link_gather_item, parent, false);
        return new LinkGatherViewHolder(view);
    }
}
