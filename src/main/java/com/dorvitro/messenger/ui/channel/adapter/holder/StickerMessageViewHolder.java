/*
 * Shows a sticker message. A MessageStickerView is created once per holder and set as the base
 * layout's message view, with the cap hidden. On each bind the sticker is looked up from the
 * message through the domain service. A sent sticker is shown normally with success state and its
 * unread count. An unsent one is dimmed with zero unread, and its sending status is reset if the
 * send failed.
 */
package com.dorvitro.messenger.ui.channel.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.ServiceRegistry;
import com.dorvitro.messenger.entity.Sticker;
import com.dorvitro.messenger.entity.message.Message;
import com.dorvitro.messenger.ui.channel.adapter.OnMessageEventListener;
import com.dorvitro.messenger.ui.channel.adapter.view.MessageStickerView;

import java.util.Date;

public class StickerMessageViewHolder extends BaseMessageViewHolder {

    private MessageStickerView stickerView;

    public static StickerMessageViewHolder create(ViewGroup parent, OnMessageEventListener listener) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.viewholder_channel_log_type_common, parent, false);

        return new StickerMessageViewHolder(view, listener);
    }

    private StickerMessageViewHolder(View itemView, OnMessageEventListener listener) {
        super(itemView, listener);
        stickerView = new MessageStickerView(itemView.getContext());
        baseLayout = itemView.findViewById(R.id.baseView);
        baseLayout.setMessageView(stickerView);
        baseLayout.setCapVisible(false);
    }

    @Override
    public void bind(Message message, int unreadCount, boolean showSender, boolean showProfile, boolean showCap, int viewType) {
        super.bind(message, unreadCount, showSender, showProfile, showCap, viewType);

        baseLayout.bind(message, showSender, showProfile, showCap, viewType);
        Sticker sticker = ServiceRegistry.getDomainService().getStickerFromMessage(message);
        // this.message was just stored by super.bind, so it equals the message argument.
        if (this.message != null) {
            if (this.message.isSent()) {
                stickerView.replaceSticker(sticker);
                baseLayout.showSendSuccess();
                setUnreadCount(unreadCount);
            } else {
                // Unsent stickers are dimmed and always show zero unread.
                stickerView.showDimmedSticker(sticker);
                baseLayout.setUnreadCount(0);
                if (this.message.isSendFailed()) {
                    baseLayout.resetSendingStatus();
                }
            }
        }
    }

    @Override
    public void bindDate(Message message, Date latestReadDate, long timestamp) {
        baseLayout.bindDivider(message, latestReadDate, timestamp);
    }

    /**
     * Called only for sent stickers; the unsent branch sets zero directly.
     */
    @Override
    public void setUnreadCount(int unreadCount) {
        baseLayout.setUnreadCount(unreadCount);
    }
}
