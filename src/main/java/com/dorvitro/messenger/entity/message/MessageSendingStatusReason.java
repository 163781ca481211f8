package com.dorvitro.messenger.entity.message;

/**
 * Message Sending failed reason
 */
public enum MessageSendingStatusReason {
    /**
     * NONE means there is no failure reason. FILE_SIZE_TOO_BIG is the only specific cause.
     */
    NONE,
    FILE_SIZE_TOO_BIG;
}
