/*
 * Maps a message to one of a fixed set of row categories, each carrying a distinct int code
 * returned by getViewType. The text-like types (text, web hook, command and mail) share NORMAL. A
 * null message also falls back to NORMAL, and any type not listed maps to UNKNOWN.
 */
package com.dorvitro.messenger.ui.channel.adapter.holder;

import com.dorvitro.messenger.entity.message.Message;
import com.dorvitro.messenger.entity.message.MessageType;

public enum MessageViewType {
    SYSTEM(100),
    FILE(101),
    STICKER(102),
    VOIP(103),
    NORMAL(104),
    FORWARD(105),
    REPLY(106),
    UNKNOWN(200),
    ;

    private int viewType;

    MessageViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getViewType() {
        return viewType;
    }

    public static MessageViewType getMessageViewType(Message message) {

        if (message == null) {
            return NORMAL;
        }

        MessageType messageType = message.getType();

        switch (messageType) {
            case SYSTEM:
                return SYSTEM;

            case FILE:
                return FILE;

            case STICKER:
                return STICKER;

            case VOIP:
                return VOIP;

            case TEXT:
            case WEB_HOOK:
            case COMMAND:
            case MAIL:
                return NORMAL;

            case FORWARD:
                return FORWARD;

            case REPLY:
                return REPLY;

            default:
                return UNKNOWN;
        }

    }
}
