/*
 * Body of a forwarded message holding the source channel title plus the forwarded sender, type,
 * content and attachments, all final and read through Lombok getters. Message.getFile reads the
 * forwarded content here when it is a MessageContentFile.
 */
package com.dorvitro.messenger.entity.message;

import com.dorvitro.messenger.entity.Attachment;

import java.util.List;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public class MessageContentForward extends MessageContent {
    private final String channelTitle;
    private final String forwardedMessageSenderId;
    private final MessageType forwardedMessageType;
    private final MessageContent forwardedMessageContent;
    private final List<Attachment> forwardedAttachments;

    public MessageContentForward(String rawText,
                                 String channelTitle,
                                 String forwardedMessageSenderId,
                                 MessageType forwardedMessageType,
                                 MessageContent forwardedMessageContent,
                                 List<Attachment> forwardedAttachments) {
        super(rawText);
        this.channelTitle = channelTitle;
        this.forwardedMessageSenderId = forwardedMessageSenderId;
        this.forwardedMessageType = forwardedMessageType;
        this.forwardedMessageContent = forwardedMessageContent;
        this.forwardedAttachments = forwardedAttachments;
    }

    /**
     * True only for TEXT, FILE, REPLY, STICKER and VOIP forwarded types; any other type, or null,
     * gives false.
     */
    private boolean isValidContent() {
        return forwardedMessageType == MessageType.TEXT
                || forwardedMessageType == MessageType.FILE
                || forwardedMessageType == MessageType.REPLY
                || forwardedMessageType == MessageType.STICKER
                || forwardedMessageType == MessageType.VOIP;
    }

    /**
     * Returns the forwarded body's raw text, which can itself be null; only a missing forwarded
     * body yields the empty string.
     */
    public String getForwardedText() {
        return forwardedMessageContent != null ? forwardedMessageContent.getRawText() : "";
    }
}
