/*
 * Message body for plain text, adding nothing to the base raw text.
 */
package com.dorvitro.messenger.entity.message;

public class MessageContentText extends MessageContent {
    public MessageContentText(String rawText) {
        super(rawText);
    }
}
