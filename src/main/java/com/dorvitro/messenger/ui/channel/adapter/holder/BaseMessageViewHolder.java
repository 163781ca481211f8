/*
 * Base class for chat-message rows in a RecyclerView. It finds the base layout in the inflated
 * item and registers itself as that layout's action listener. It also keeps the bound message so
 * that taps can be forwarded to the event listener. Subclasses call bind first, so the message
 * field is set, and then fill the base layout with their own content views. Each callback,
 * including those in the shared file-action listener, does nothing unless both the listener and a
 * bound message are present.
 */
package com.dorvitro.messenger.ui.channel.adapter.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.messenger.AnalyticsHolder;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.analytics.EventClick;
import com.dorvitro.messenger.entity.message.Message;
import com.dorvitro.messenger.ui.channel.adapter.OnMessageEventListener;
import com.dorvitro.messenger.ui.channel.adapter.view.MessageBaseLayout;
import com.dorvitro.messenger.ui.channel.adapter.view.MessageFileView;

import java.util.Date;

public abstract class BaseMessageViewHolder extends RecyclerView.ViewHolder implements MessageBaseLayout.OnMessageActionListener {

    /**
     * Set only by bind, and null until the first bind.
     */
    protected Message message;
    protected MessageBaseLayout baseLayout;
    /**
     * May be null; every callback in this class checks it before dispatching.
     */
    protected OnMessageEventListener listener = null;

    public BaseMessageViewHolder(View itemView, OnMessageEventListener listener) {
        super(itemView);
        baseLayout = itemView.findViewById(R.id.baseView);
        // With this holder registered, the layout's tap, retry, cancel and long-press actions
        // arrive in the OnMessageActionListener methods below.
        baseLayout.setOnClickListener(this);

        this.listener = listener;
    }

    /**
     * Only stores the message and ignores the other arguments. Subclasses override it and call
     * super first, so the callbacks see the current message.
     */
    public void bind(Message message, int unreadCount, boolean showSender, boolean showProfile, boolean showCap, int viewType) {
        this.message = message;
    }

    public void bindDate(Message message, Date latestReadDate, long timestamp) {
        baseLayout.bindDivider(message, latestReadDate, timestamp);
    }

    // message base layout listener
    @Override
    public void onMessageClick() {
        // A plain tap on the message is reported as a Profile event.
        if (listener != null && message != null) {
            listener.onMessageEvent(OnMessageEventListener.EventType.Profile, message);
        }
    }

    @Override
    public void onRetryClick() {
        if (listener != null && message != null) {
            listener.onMessageEvent(OnMessageEventListener.EventType.RetrySend, message);
            // The analytics click is logged only when the event was actually dispatched.
            AnalyticsHolder.logEvent(EventClick.ClickChatRetryFailedMessage);
        }
    }

    @Override
    public void onCancelClick() {
        if (listener != null && message != null) {
            listener.onMessageEvent(OnMessageEventListener.EventType.CancelSend, message);
            AnalyticsHolder.logEvent(EventClick.ClickChatDeleteFailedMessage);
        }
    }

    @Override
    public void onMessageLongClick() {
        // A long press goes to onMessageClicked rather than onMessageEvent.
        if (listener != null) {
            if (message != null) {
                listener.onMessageClicked(message);
            }
        }
    }

    /**
     * Does nothing here. Holders that show unread counts override it to push the count into the
     * base layout.
     */
    public void setUnreadCount(int unreadCount) {
    }

    /**
     * Shared by subclasses that show files. It reads the message field at click time, so it acts
     * on the most recently bound message. Its cancel action, unlike onCancelClick, logs no
     * analytics event.
     */
    final MessageFileView.FileActionListener fileListener = new MessageFileView.FileActionListener() {
        @Override
        public void onFileInfoClick() {
            if (listener != null && message != null) {
                listener.onMessageEvent(OnMessageEventListener.EventType.DataFile, message);
                AnalyticsHolder.logEvent(EventClick.ClickChatFileDownload);
            }
        }

        @Override
        public void onImageClick() {
            if (listener != null && message != null) {
                listener.onMessageEvent(OnMessageEventListener.EventType.Image, message);
                AnalyticsHolder.logEvent(EventClick.ClickChatImageThumbnail);
            }
        }

        @Override
        public void onCancelClick() {
            if (listener != null && message != null) {
                listener.onMessageEvent(OnMessageEventListener.EventType.CancelSend, message);
            }
        }

        @Override
        public void onFileLongClick() {
            if (listener != null && message != null) {
                listener.onMessageClicked(message);
            }
        }
    };
}
