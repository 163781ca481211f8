/*
 * Row holder for the loading indicator at the bottom of the search list; it only inflates the
 * progress bar layout and has no data to bind, so create is all a caller needs.
 */
package com.dorvitro.messenger.ui.search.core.placeholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.messenger.R;

public class ProgressBarViewHolder extends RecyclerView.ViewHolder {
    public static ProgressBarViewHolder create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bottom_progressbar, parent, false);
        return new ProgressBarViewHolder(view);
    }

    public ProgressBarViewHolder(@NonNull View itemView) {
        super(itemView);
    }

}
