/*
 * Body of a reply: the reply's own message and type, plus the id, sender, status, type and content
 * of the message it answers. Message.getFile checks currentMessageType to decide whether the reply
 * carries a file, while Message.getRepliedFile reads originalMessageContent. All fields are final
 * and read through Lombok getters.
 */
package com.dorvitro.messenger.entity.message;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public class MessageContentReply extends MessageContent {

    /**
     * Records whether the answered message has since been deleted or edited.
     */
    public enum Status {
        NORMAL, DELETED, EDITED
    }

    private final String message;
    private final MessageType currentMessageType;
    private final String originalMessageSenderId;
    private final String originalMessageId;
    private final Status originalMessageStatus;
    private final MessageType originalMessageType;
    private final MessageContent originalMessageContent;

    public MessageContentReply(String rawText,
                               String message,
                               MessageType currentMessageType,
                               String originalMessageSenderId,
                               String originalMessageId,
                               Status originalMessageStatus,
                               MessageType originalMessageType,
                               MessageContent originalMessageContent) {
        super(rawText);
        this.message = message;
        this.currentMessageType = currentMessageType;
        this.originalMessageSenderId = originalMessageSenderId;
        this.originalMessageId = originalMessageId;
        this.originalMessageStatus = originalMessageStatus;
        this.originalMessageType = originalMessageType;
        this.originalMessageContent = originalMessageContent;
    }
}
