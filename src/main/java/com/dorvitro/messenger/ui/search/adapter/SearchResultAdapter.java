/*
 * Base adapter for gathered-message lists that shows either one placeholder row or one row per
 * message. Until setMessages runs the list is null, which gives zero rows. An empty list gives a
 * single view type 0 placeholder. Otherwise every row is view type 1, created by the subclass's
 * createItemViewHolder and bound through GatherViewHolder.bind. Clicks and deletions are published
 * on subjects, and callers subscribe to read-only views of them.
 */
package com.dorvitro.messenger.ui.search.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.data.GatheredMessage;
import com.dorvitro.messenger.ui.search.a.holder.GatherViewHolder;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

public abstract class SearchResultAdapter<T extends GatherViewHolder> extends RecyclerView.Adapter {
    protected List<GatheredMessage> messages;
    protected PublishSubject<GatheredMessage> itemClickSubject = PublishSubject.create();
    protected PublishSubject<GatheredMessage> deleteSubject = PublishSubject.create();

    public void setMessages(List<GatheredMessage> messages) {
        // The list is copied so that later removeMessage calls do not change the caller's list,
        // and then every row is redrawn.
        this.messages = new ArrayList<>(messages);
        notifyDataSetChanged();
    }

    public Observable<GatheredMessage> getDeleteObservable() {
        // hide() exposes the subject as a plain Observable, so callers can subscribe but cannot
        // emit.
        return deleteSubject.hide();
    }

    public Observable<GatheredMessage> getClickObservable() {
        return itemClickSubject.hide();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.no_result_list_item, parent, false);
                return new NoResultViewHolder(view);
            case 1:
                T itemViewHolder = createItemViewHolder(parent, viewType);
                // The position is read at click time rather than captured here, because the holder
                // is reused for other positions.
                itemViewHolder.itemView.setOnClickListener(v -> onItemClicked(itemViewHolder, v));
                return itemViewHolder;
            default:
                throw new IllegalStateException("Invalid View Type : " + viewType);
        }
    }

    private void onItemClicked(GatherViewHolder viewHolder, View v) {
        int position = viewHolder.getAdapterPosition();
        // getAdapterPosition returns -1 (NO_POSITION) for a holder that is not bound to an item.
        // Such clicks emit nothing, and so do positions outside the list.
        if (messages != null && position >= 0 && position < messages.size()) {
            itemClickSubject.onNext(messages.get(position));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The placeholder row has nothing to bind, because its text is set once when it is
        // created.
        if (holder.getItemViewType() != 0) {
            bindItem((T) holder, position);
        }
    }

    public void bindItem(T holder, int position) {
        GatheredMessage message = messages.get(position);
        holder.bind(message);
    }

    @Override
    public int getItemCount() {
        // Null and empty are different cases: null gives no rows, while an empty list gives count
        // 1 with view type 0 at position 0.
        if (messages == null) {
            return 0;
        } else {
            return isEmpty() ? 1 : messages.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every position shares one view type, so a non-empty list never includes the placeholder
        // row.
        return isEmpty() ? 0 : 1;
    }

    public boolean isEmpty() {
        return messages != null && messages.isEmpty();
    }

    public void removeMessage(String messageId) {
        // Stepping the index back after a removal re-checks the same slot, which now holds the
        // next element, so consecutive entries with the same id are all removed. Each removal is
        // announced at its own index, except the one that empties the list: its row stays and
        // becomes the placeholder row, so it is announced as changed.
        for (int index = 0; index < messages.size(); index++) {
            if (messages.get(index).getMessageId().equals(messageId)) {
                messages.remove(index);
                if (messages.isEmpty()) {
                    notifyItemChanged(index);
                } else {
                    notifyItemRemoved(index);
                }
                index--;
            }
        }
    }

    public abstract T createItemViewHolder(ViewGroup parent, int viewType);

    private static class NoResultViewHolder extends RecyclerView.ViewHolder {

        NoResultViewHolder(View itemView) {
            super(itemView);

            TextView inviteInfoText = itemView.findViewById(R.id.keyword_text);
            inviteInfoText.setText(getNoInviteMessage());
        }

        private String getNoInviteMessage() {
            // Fills the string's format argument with an empty string and removes the line breaks.
            return itemView.getContext().getString(R.string.no_invite_member, "").replace("\n", "");
        }
    }
}
