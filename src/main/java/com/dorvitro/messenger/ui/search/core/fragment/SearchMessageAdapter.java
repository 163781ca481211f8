/*
 * Adapts searched messages onto the shared search adapter base. setResults replaces the whole list
 * and redraws it. finishLoading appends a page and sends position-level change notifications. Rows
 * at real item positions use view type 1 and are bound by SearchedMessageViewHolder. A tap on a
 * row emits a channel-message event carrying that message's channel and message ids through
 * eventSubject. Every other view type, and the binding for it, is left to the base class.
 */
package com.dorvitro.messenger.ui.search.core.fragment;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.data.SearchedMessage;
import com.dorvitro.messenger.ui.search.core.SearchEvent;
import com.dorvitro.messenger.ui.search.core.SearchBaseAdapter;
import com.dorvitro.messenger.ui.search.core.message.SearchedMessageViewHolder;

import java.util.List;

public class SearchMessageAdapter extends SearchBaseAdapter<SearchedMessage> {

    public SearchMessageAdapter() {
        super(true, R.string.search_message_description);
    }

    @Override
    public void setResults(String query, List<SearchedMessage> result) {
        // The base class is told about the results first. The adapter then keeps the caller's list
        // by reference, so pages appended later in finishLoading go into that same list object.
        super.setResults(query, result);
        this.query = query;
        this.items = result;
        notifyDataSetChanged();
    }

    @Override
    public void finishLoading(List<SearchedMessage> result) {
        super.finishLoading(result);
        // The old size is also the index of the trailing row. With 20 items and a 10-item page: if
        // more pages remain, position 20 is changed and 21–30 are inserted. Otherwise position 20
        // is removed and 20–29 are inserted.
        int positionStart = items.size();
        this.items.addAll(result);

        // If more pages remain, the trailing row's old position is refreshed, as it now holds the
        // first appended item, and the rest of the appended items with the trailing row after them
        // are signalled as inserted. Otherwise that row is removed and the appended items are
        // inserted in its place.
        if (hasMore()) {
            notifyItemChanged(positionStart);
            notifyItemRangeInserted(positionStart + 1, result.size());
        } else {
            notifyItemRemoved(positionStart);
            notifyItemRangeInserted(positionStart, result.size());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 is what getItemViewType returns for any position that holds a message. Other
        // types fall through to the base.
        switch (viewType) {
            case 1:
                return SearchedMessageViewHolder.create(parent);
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SearchedMessageViewHolder) {
            SearchedMessageViewHolder searchedMessageViewHolder = (SearchedMessageViewHolder) holder;
            // The click lambda captures the position at bind time, and onItemClicked looks the
            // item up again by that index.
            searchedMessageViewHolder.bind(items.get(position), v -> onItemClicked(position, v));
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    private void onItemClicked(int position, View view) {
        SearchedMessage item = items.get(position);
        // The shared event constant is given the clicked item's ids before it is emitted, so
        // subscribers read them off that same object, and each click overwrites the previous ids.
        SearchEvent event = SearchEvent.ACTION_CHANNEL_MESSAGE;
        event.setChannelId(item.getChannelId());
        event.setMessageId(item.getId());
        eventSubject.onNext(event);
    }

    @Override
    public int getItemViewType(int position) {
        // A null or empty list, and the position one past the last item (the trailing row), go to
        // the base. With 5 items, positions 0–4 return 1 and position 5 is delegated.
        if (items == null || items.isEmpty() || items.size() == position) {
            return super.getItemViewType(position);
        }

        return 1;
    }
}
