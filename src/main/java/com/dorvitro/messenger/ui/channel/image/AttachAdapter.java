/*
 * Backs a horizontal image picker list: it holds the loaded items and an ordered list of selected
 * ids. When the item list is null or empty it reports a single row of view type 0 (the empty
 * layout); otherwise each item gets a picture row of type 1. Clicks on picture rows do not change
 * selection here. They are published as items on clickEvents, and the subscriber decides whether
 * to call toggleSelection. Selection order matters, because an id's place in selectedIds becomes
 * the 1-based number shown on its row, so removing one id re-binds the remaining selected rows.
 */
package com.dorvitro.messenger.ui.channel.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.messenger.AnalyticsHolder;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.analytics.EventClick;
import com.dorvitro.messenger.data.view.AttachItem;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

public class AttachAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Stays null until setItems is called; getSelectedItems, refreshSelectedItems and
     * toggleSelection iterate it without a null check, so they need setItems to have run first.
     */
    private List<AttachItem> attachItems;
    /**
     * Ids are kept in the order they were selected; a list is used rather than a set because that
     * order supplies the displayed numbers.
     */
    private final List<Long> selectedIds = new ArrayList<>();

    /**
     * Only subscribers present at click time receive an item; hide() hands out a plain Observable
     * so callers cannot push items themselves.
     */
    private final PublishSubject<AttachItem> clickSubject = PublishSubject.create();
    private LayoutInflater inflater;

    public AttachAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public Observable<AttachItem> clickEvents() {
        return clickSubject.hide();
    }

    public void clearSelection() {
        selectedIds.clear();
        notifyDataSetChanged();
    }

    public void setItems(List<AttachItem> items) {
        attachItems = items;
        notifyDataSetChanged();
    }

    /**
     * The result follows selection order, not list order, and selected ids missing from the
     * current items are dropped. For example, with selected [7, 3] and items with ids 3, 5, 7, it
     * returns item 7 and then item 3.
     */
    public List<AttachItem> getSelectedItems() {
        List<AttachItem> selectedItems = new ArrayList<>();
        for (long selectedId : selectedIds) {
            for (AttachItem item : attachItems) {
                if (selectedId == item.getId()) {
                    selectedItems.add(item);
                }
            }
        }
        return selectedItems;
    }

    /**
     * Re-binds every row whose id is still selected, so onBindViewHolder recomputes each row's
     * number from indexOfSelected.
     */
    public void refreshSelectedItems() {
        for (long selectedId : selectedIds) {
            for (int i = 0; i < attachItems.size(); i++) {
                AttachItem item = attachItems.get(i);
                if (selectedId == item.getId()) {
                    notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Returns the adapter position of the item, or -1 when indexOf does not find it. For example,
     * with selected [7, 3, 9], deselecting 3 leaves [7, 9]; the refresh re-binds 7 and 9 so 9 now
     * shows 2, and the row for 3 is re-bound afterwards. Adding an id only needs its own row
     * re-bound, because appending does not shift earlier numbers.
     */
    public int toggleSelection(AttachItem attachItem) {
        int itemPosition = attachItems.indexOf(attachItem);

        if (itemPosition < 0) {
            return -1;
        }

        long imageId = attachItem.getId();

        if (!isSelected(imageId)) {
            selectedIds.add(imageId);
        } else if (isSelected(imageId)) {
            // Long.valueOf makes Java pick remove(Object); passing the raw long would widen to
            // remove(int index) being unavailable and fail to compile, or with an int would remove
            // by position.
            selectedIds.remove(Long.valueOf(imageId));
            refreshSelectedItems();
        }

        notifyItemChanged(itemPosition);

        return itemPosition;
    }

    public boolean isSelected(long id) {
        return selectedIds.contains(id);
    }

    /**
     * Gives the 0-based place of the id in selection order, or -1 when the id is not selected.
     */
    private int indexOfSelected(long imageId) {
        for (int i = 0; i < selectedIds.size(); i++) {
            if (imageId == selectedIds.get(i)) {
                return i;
            }
        }
        return -1;
    }

    // 뷰 타입: 0 = 빈 화면, 1 = 이미지
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == 0) {
            return new EmptyViewHolder(inflater.inflate(R.layout.item_attach_empty, viewGroup, false));
        } else if (viewType == 1) {
            final PictureViewHolder picViewHolder = new PictureViewHolder(inflater.inflate(R.layout.item_check_picture, viewGroup, false));
            // The listener is attached once, when the holder is created, so the clicked position
            // has to be read at click time rather than captured here.
            picViewHolder.itemView.setOnClickListener(v -> this.onItemClick(picViewHolder, v));
            return picViewHolder;
        }
        return null;
    }

    private void onItemClick(PictureViewHolder holder, View view) {
        // The position can be -1 (no position) while the list is changing, and the item list may
        // have changed length, so it is range-checked before use.
        final int position = holder.getAdapterPosition();

        if (attachItems == null || position < 0 || position >= attachItems.size()) {
            return;
        }

        final AttachItem item = attachItems.get(position);
        // The analytics event is logged for every picture click, including clicks the fragment
        // later rejects for limits.
        AnalyticsHolder.logEvent(EventClick.ClickInplaceImage);
        clickSubject.onNext(item);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PictureViewHolder) {
            if (attachItems != null && position >= 0 && position < attachItems.size()) {
                final AttachItem item = attachItems.get(position);

                final boolean isSelected = isSelected(item.getId());
                final int indexOfSelected = indexOfSelected(item.getId());

                ((PictureViewHolder) holder).bind(item, isSelected, indexOfSelected);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Returning 1 for an empty or null list makes room for the empty-state row;
        // getItemViewType returns 0 in the same case, and onBindViewHolder skips that holder.
        if (attachItems == null || attachItems.isEmpty()) {
            return 1;
        }
        return attachItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (attachItems == null || attachItems.isEmpty()) {
            return 0;
        }
        return 1;
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

}
