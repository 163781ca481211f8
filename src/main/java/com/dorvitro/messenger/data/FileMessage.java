/*
 * Pairs a message id with its attached file in a holder that has no setters.
 */
package com.dorvitro.messenger.data;

import com.dorvitro.messenger.entity.AttachFile;

public class FileMessage {
    private String messageId;
    private AttachFile attachFile;

    /**
     * No null checks: either argument may be null, and the getters return it as given.
     */
    public FileMessage(
            String messageId,
            AttachFile attachFile
    ) {
        this.messageId = messageId;
        this.attachFile = attachFile;
    }

    public String getMessageId() {
        return messageId;
    }

    public AttachFile getAttachFile() {
        return attachFile;
    }
}
