/*
 * Shows call-related messages in the common log layout with a MessageVoipView as the message body.
 * bind runs the base-class binding, binds the layout, passes the message text to the voip view,
 * and gives the voip view a fresh click handler. That handler reports a Voip event carrying the
 * bound message to the listener. Unread-count updates go straight to the base layout.
 */
package com.dorvitro.messenger.ui.channel.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.entity.message.Message;
import com.dorvitro.messenger.ui.channel.adapter.OnMessageEventListener;
import com.dorvitro.messenger.ui.channel.adapter.view.MessageVoipView;

public class VoipMessageViewHolder extends BaseMessageViewHolder {

    private MessageVoipView voipView;

    public static VoipMessageViewHolder create(ViewGroup parent, OnMessageEventListener listener) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.viewholder_channel_log_type_common, parent, false);
        return new VoipMessageViewHolder(view, listener);
    }

    private VoipMessageViewHolder(View itemView, OnMessageEventListener listener) {
        super(itemView, listener);
        voipView = new MessageVoipView(itemView.getContext());
        baseLayout.setMessageView(voipView);
        // With clicks off on the base layout, taps are handled only by the voip view's own
        // listener set in bind.
        baseLayout.setClickEnabled(false);
    }

    @Override
    public void bind(Message message, int unreadCount, boolean isBottomGroupedByDate,
        boolean isTopGroupedBySender, boolean isTopGroupedByDate, int bindState) {
        super.bind(message, unreadCount, isBottomGroupedByDate, isTopGroupedBySender,
            isTopGroupedByDate, bindState);
        baseLayout.bindMessage(message, isBottomGroupedByDate, isTopGroupedBySender, isTopGroupedByDate, bindState);
        voipView.setVoipMessage(message.getText());
        // A new lambda is made on each bind and captures the current message, so a recycled holder
        // reports the message it shows now, not an earlier one.
        voipView.setOnClickListener(view -> onVoipClicked(message, view));
    }

    private void onVoipClicked(Message message, View view) {
        // The listener comes from the base class and can be null; in that case a tap does nothing.
        if (listener != null) {
            listener.onMessageEvent(OnMessageEventListener.EventType.Voip, message);
        }
    }

    @Override
    public void setUnreadCount(int unreadCount) {
        baseLayout.setUnreadCount(unreadCount);
    }
}
