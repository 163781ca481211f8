/*
 * Input modes; InputPopupView's focus methods act only on MENTION and COMMAND.
 */
package com.dorvitro.messenger.ui.channel.ime;

public enum  MessageInputMode {
    NONE,
    TEXT,
    STICKER,
    MENTION,
    COMMAND,
    IMAGE,
    VIDEO_CHAT,
    FORWARD
}
