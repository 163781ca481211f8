/*
 * Abstract base for message bodies that keeps the raw text; getText is package-private and maps
 * null raw text to an empty string.
 */
package com.dorvitro.messenger.entity.message;

import lombok.Getter;
import lombok.ToString;

@ToString
public abstract class MessageContent {
    @Getter
    private final String rawText;

    MessageContent(String rawText) {
        this.rawText = rawText;
    }

    String getText() {
        return rawText == null ? "" : rawText;
    }
}
