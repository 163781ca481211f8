/*
 * Holds a group header row in search results. It shows a title made by formatting a string
 * resource with a count, and shows the divider only when that resource is the channel-group title.
 */
package com.dorvitro.messenger.ui.search.core.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.messenger.R;

public class GroupViewHolder extends RecyclerView.ViewHolder {
    private TextView itemName;
    private View divider;

    public static GroupViewHolder create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_group_item, parent, false);
        return new GroupViewHolder(view);
    }

    public GroupViewHolder(View itemView) {
        super(itemView);
        itemName = (TextView) itemView.findViewById(R.id.item_name);
        divider = itemView.findViewById(R.id.group_item_divider);
    }

    public void bind(int resourceId, int count) {
        setTitle(resourceId, count);
        // Every other title hides the divider. Because holders are recycled, each bind must set
        // the visibility both ways.
        setDividerVisible(resourceId == R.string.title_search_group_channel);
    }

    private void setTitle(int resourceId, int count) {
        // The count fills the resource's format placeholder. A resource with no placeholder simply
        // ignores it.
        itemName.setText(itemView.getContext().getString(resourceId, count));
    }

    private void setDividerVisible(boolean visible) {
        divider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
