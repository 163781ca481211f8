/*
 * Message body that pairs the raw text with an attached file, both fixed at construction.
 */
package com.dorvitro.messenger.entity.message;

import com.dorvitro.messenger.entity.AttachFile;

import lombok.Getter;

public class MessageContentFile extends MessageContent {
    @Getter
    private final AttachFile file;

    public MessageContentFile(String rawText, AttachFile file) {
        super(rawText);
        this.file = file;
    }
}
