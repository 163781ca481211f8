/*
 * Feeds a RecyclerView grid of AttachItem pictures and keeps a multi-selection stored as ids in
 * the order they were picked. Taps are not handled here: each picture view's click is published
 * through observeItemClicks, and the observer decides whether to call toggleSelection.
 * toggleSelection changes selectedIds and asks for the affected cells to be rebound.
 * onBindViewHolder passes each item's position in selectedIds to the view holder, which shows it
 * as a 1-based badge. A null or empty item list shows a single placeholder cell instead of
 * pictures.
 */
package com.dorvitro.messenger.ui.common.imageGallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.data.view.AttachItem;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

public class AttachItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int EMPTY_VIEW = 0;
    private static final int TYPE_IMAGE = 1;

    /**
     * This holds the list passed to setItems as is, and it may be null; getItemCount and
     * getItemViewType treat null like empty.
     */
    private List<AttachItem> items;
    private LayoutInflater inflater;
    /**
     * Insertion order is the selection order, and it drives the badge numbers. Ids persist across
     * setItems, so a selection survives a reload that keeps the same ids.
     */
    private final List<Long> selectedIds = new ArrayList<>();
    private final PublishSubject<AttachItem> clickSubject = PublishSubject.create();

    public AttachItemAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
    }

    public void setItems(List<AttachItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public Observable<AttachItem> observeItemClicks() {
        // hide() exposes only the Observable side, so callers cannot push events into the subject.
        return clickSubject.hide();
    }

    public List<Long> getSelectedIds() {
        // Returns the adapter's own list, so a caller's changes to it alter the selection
        // directly.
        return selectedIds;
    }

    /**
     * Rebinds every currently selected item, costing selected count times item count comparisons.
     * toggleSelection needs this after a removal because the badges of later selections shift.
     */
    public void notifySelectedItemsChanged() {
        // 선택된 id에 대응되는 item을 찾아 해당 index에 notifyItemChanged 한다.
        for (Long id : selectedIds) {
            for (int idx = 0; idx < items.size(); idx++) {
                AttachItem item = items.get(idx);
                if (id == item.getId()) {
                    notifyItemChanged(idx);
                }
            }
        }
    }

    public void toggleSelection(AttachItem item) {
        // The position comes from List.indexOf. An item not found in the current list is ignored,
        // and the selection stays unchanged.
        int viewHolderPosition = items.indexOf(item);
        if (viewHolderPosition < 0) return;

        final long id = item.getId();

        // Adding only needs the toggled cell rebound, since earlier badges keep their numbers.
        // Removing renumbers the rest. For example, with [5, 9, 12] selected, removing 9 leaves
        // [5, 12], so item 12's badge changes from 3 to 2.
        if (!isSelected(id)) {
            selectedIds.add(id);
        } else if (isSelected(id)) {
            selectedIds.remove(id);
            notifySelectedItemsChanged();
        }

        notifyItemChanged(viewHolderPosition);
    }

    public boolean isSelected(long id) {
        return selectedIds.contains(id);
    }

    /**
     * Returns the 0-based place of id in the selection order, or -1 when it is not selected.
     */
    private int indexOfSelected(long id) {
        for (int i = 0; i < selectedIds.size(); i++) {
            long selectedId = selectedIds.get(i);
            if (id == selectedId) {
                return i;
            }
        }

        return -1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == EMPTY_VIEW) {
            return new EmptyViewHolder(inflater.inflate(R.layout.item_grid_empty, viewGroup, false));
        }

        if (viewType == TYPE_IMAGE) {
            final PictureViewHolder pictureViewHolder =
                    new PictureViewHolder(inflater.inflate(R.layout.item_grid_picture, viewGroup, false));
            // The listener reads the holder's current adapter position at click time, so it stays
            // correct after the holder is reused for another row.
            pictureViewHolder.itemView.setOnClickListener(view -> onItemClicked(pictureViewHolder, view));

            return pictureViewHolder;
        }

        return null;
    }

    private void onItemClicked(PictureViewHolder holder, View v) {
        int adapterPosition = holder.getAdapterPosition();
        // getAdapterPosition can be -1 while the layout is changing, and the list may have
        // changed, so out-of-range positions are dropped without emitting.
        if (items != null && adapterPosition >= 0 && adapterPosition < items.size()) {
            final AttachItem item = items.get(adapterPosition);
            clickSubject.onNext(item);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int pos) {
        if (viewHolder instanceof PictureViewHolder) {
            final AttachItem item = items.get(pos);
            ((PictureViewHolder) viewHolder).bind(item, isSelected(item.getId()),
                    indexOfSelected(item.getId()));
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Clears the old picture so a reused cell does not flash the previous image before its new
        // one loads.
        if (holder instanceof PictureViewHolder) {
            ((PictureViewHolder) holder).recycle();
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives 1 item, the empty placeholder.
        return items == null || items.size() == 0 ? 1 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // This must agree with getItemCount: the single placeholder position gets EMPTY_VIEW, and
        // every position gets TYPE_IMAGE once the list has items.
        return (items == null || items.size() == 0) ?
                EMPTY_VIEW :
                TYPE_IMAGE;
    }

    //빈화면
    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
