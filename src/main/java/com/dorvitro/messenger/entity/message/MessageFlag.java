/*
 * Lists the three flags a message can carry: normal, edited or deleted.
 */
package com.dorvitro.messenger.entity.message;

public enum MessageFlag {
    NORMAL,
    EDITED,
    DELETED;
}
