/*
 * Message body for a sticker, carrying only the raw text.
 */
package com.dorvitro.messenger.entity.message;

public class MessageContentSticker extends MessageContent {
    public MessageContentSticker(String rawText) {
        super(rawText);
    }
}
