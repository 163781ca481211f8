/*
 * Displays a message of a type that has no dedicated holder, using the common log layout with a
 * MessageUnknownView as its body. bind runs the base-class binding first, then binds the message
 * into the base layout and shows a fixed bot profile. Unread-count updates go straight to the base
 * layout.
 */
package com.dorvitro.messenger.ui.channel.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.entity.message.Message;
import com.dorvitro.messenger.ui.channel.adapter.OnMessageEventListener;
import com.dorvitro.messenger.ui.channel.adapter.view.MessageUnknownView;

public class UnknownMessageViewHolder extends BaseMessageViewHolder {

    public static UnknownMessageViewHolder create(ViewGroup parent, OnMessageEventListener listener) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.viewholder_channel_log_type_common, parent, false);
        return new UnknownMessageViewHolder(view, listener);
    }

    private UnknownMessageViewHolder(View itemView, OnMessageEventListener listener) {
        super(itemView, listener);
        // The holder itself is the click listener, so taps are handled by the base class's
        // onClick.
        baseLayout.setMessageView(new MessageUnknownView(itemView.getContext()));
        baseLayout.setOnClickListener(this);
    }

    @Override
    public void bind(Message message, int unreadCount, boolean isBottomGroupedByDate, boolean isTopGroupedBySender,
        boolean isTopGroupedByDate, int bindState) {
        super.bind(message, unreadCount, isBottomGroupedByDate, isTopGroupedBySender, isTopGroupedByDate, bindState);
        baseLayout.bindMessage(message, isBottomGroupedByDate, isTopGroupedBySender, isTopGroupedByDate, bindState);
        // Every unknown message is shown under the same fixed profile label, whoever actually sent
        // it.
        baseLayout.setBotProfile("Dorvitro", "", false, null);
    }

    @Override
    public void setUnreadCount(int unreadCount) {
        baseLayout.setUnreadCount(unreadCount);
    }
}
