/*
 * Maps each message kind to a fixed type number and back, with UNKNOWN (-1) as the fallback.
 * canReply and canForward gate which kinds allow replying or forwarding, and forwarding also
 * admits VOIP.
 */
package com.dorvitro.messenger.entity.message;

/**
 * Message Type별 상수 열거
 */
public enum MessageType {
    UNKNOWN(-1),
    TEXT(0),
    SYSTEM(1),
    WEB_HOOK(2),
    BOT(3),
    FILE(4),
    STICKER(5),
    COMMAND(6),
    VOIP(7),
    MAIL(8),
    FORWARD(9),
    REPLY(10)
    ;
    private final int typeNumber;

    public int getTypeNumber() {
        return typeNumber;
    }

    MessageType(int type) {
        typeNumber = type;
    }

    /**
     * Scans values() in order and returns the first match, so find(4) gives FILE, while find(42)
     * or find(-1) gives UNKNOWN.
     */
    public static MessageType find(int typeNumber) {
        for (MessageType type : MessageType.values()) {
            if (type.typeNumber == typeNumber) {
                return type;
            }
        }

        return UNKNOWN;
    }

    public boolean canReply() {
        return this == TEXT || this == FILE || this == FORWARD || this == REPLY || this == STICKER;
    }

    public boolean canForward() {
        return this == TEXT || this == FILE || this == FORWARD || this == REPLY || this == STICKER || this == VOIP;
    }
}
