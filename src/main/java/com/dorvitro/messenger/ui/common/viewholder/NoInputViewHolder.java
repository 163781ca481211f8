/*
 * Row holder for the state where nothing has been typed yet; it keeps no fields and only shows the
 * inflated no_input_list_item layout.
 */
package com.dorvitro.messenger.ui.common.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.messenger.R;

/**
 * 아무 것도 입력하지 않은 뷰홀더 클래스
 */
public class NoInputViewHolder extends RecyclerView.ViewHolder {
    public NoInputViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Inflates against the parent without attaching, leaving attachment to the RecyclerView.
     */
    public static NoInputViewHolder create(ViewGroup viewGroup) {
        return new NoInputViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.no_input_list_item, viewGroup, false));
    }
}
