/*
 * Placeholder row for the search list, holding one text view whose message is set by the caller.
 */
package com.dorvitro.messenger.ui.search.core.placeholder;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.messenger.R;

public class NoInputViewHolder extends RecyclerView.ViewHolder {

    private TextView messageView;

    public static NoInputViewHolder create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.no_input_list_item, parent, false);
        return new NoInputViewHolder(view);
    }

    public NoInputViewHolder(@NonNull View itemView) {
        super(itemView);
        messageView = itemView.findViewById(R.id.tv_no_input_message);
    }

    public void setMessage(String message) {
        // The message is parsed as HTML, so markup such as bold tags is rendered as styling rather
        // than shown literally.
        messageView.setText(Html.fromHtml(message));
    }

}
