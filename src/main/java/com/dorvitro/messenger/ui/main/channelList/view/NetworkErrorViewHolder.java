package com.dorvitro.messenger.ui.main.channelList.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.messenger.R;

/**
 * The row a channel list shows instead of channels when it could not load them for want of a
 * network.
 */
public class NetworkErrorViewHolder extends RecyclerView.ViewHolder {

    public static NetworkErrorViewHolder create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_network_error_list, parent, false);
        return new NetworkErrorViewHolder(view);
    }

    private NetworkErrorViewHolder(View itemView) {
        super(itemView);
    }
}
