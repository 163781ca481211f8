/*
 * Feeds a RecyclerView with CommonListDialogItem rows, drawing header items with a header layout
 * and other items with a name, a selection check image and an optional icon. getItemViewType picks
 * the type from each item's header flag, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder casts the holder back using the same flag. Clicks on non-header rows report the
 * row position to the listener.
 */
package com.dorvitro.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class CommonListDialogAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public interface ItemClickListener {
		void onItemClick(int index);
	}

	public static class HeaderViewHolder extends RecyclerView.ViewHolder {
		private TextView nameView;

		public HeaderViewHolder(View itemView) {
			super(itemView);
			nameView = itemView.findViewById(R.id.item_name);
		}

		public void setName(CharSequence name) {
			nameView.setText(name);
		}
	}

	public static class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private ImageView checkboxView;
        private ImageView drawableView;

        public ItemViewHolder(View itemView, boolean checkable) {
            super(itemView);
            nameView = itemView.findViewById(R.id.item_name);
            checkboxView = itemView.findViewById(R.id.item_checkbox);
            drawableView = itemView.findViewById(R.id.item_drawable);
        }

	    /**
	     * Selection is shown through the check image's selected state; the icon is cleared and
	     * hidden when absent, so a recycled row does not keep the previous row's icon.
	     */
	    public void bind(CommonListDialogItem item) {
            nameView.setText(item.getName());
            checkboxView.setSelected(item.isSelected());
            if (item.getDrawable() != null) {
                drawableView.setImageDrawable(item.getDrawable());
                drawableView.setVisibility(View.VISIBLE);
            } else {
                drawableView.setImageDrawable(null);
                drawableView.setVisibility(View.GONE);
            }
        }
    }

	/**
	 * Any view type other than HEADER_ITEM_VIEW_TYPE is inflated as a plain list row.
	 */
	private static final int HEADER_ITEM_VIEW_TYPE = 0x01;
    private static final int LIST_ITEM_VIEW_TYPE = 0x02;

	private final boolean checkable;
	private final List<CommonListDialogItem<T>> items;
    private final ItemClickListener itemClickListener;

    public CommonListDialogAdapter(List<CommonListDialogItem<T>> items, boolean checkable, ItemClickListener itemClickListener) {
        this.items = items;
        this.checkable = checkable;
        this.itemClickListener = itemClickListener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER_ITEM_VIEW_TYPE) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_common_list_dialog_header, parent, false);
            return new HeaderViewHolder(root);
		} else {
			View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_common_list_dialog, parent, false);
            return new ItemViewHolder(root, checkable);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final CommonListDialogItem item = items.get(position);
		// The casts hold because getItemViewType and this branch both read isHeader from the same
		// item.
		if (item.isHeader()) {
			HeaderViewHolder viewHolder = (HeaderViewHolder)holder;
			viewHolder.setName(item.getName());
		} else {
            ItemViewHolder viewHolder = (ItemViewHolder)holder;
			viewHolder.bind(item);
			// Set again on every bind, replacing the listener from any earlier use of the view,
			// and captures the position given at bind time.
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					itemClickListener.onItemClick(position);
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		// A null list yields zero rows, so RecyclerView makes no position-based calls into it.
		return (items == null) ? 0 : items.size();
	}

	@Override
	public int getItemViewType(int position) {
		return items.get(position).isHeader() ? HEADER_ITEM_VIEW_TYPE : LIST_ITEM_VIEW_TYPE;
	}
}
