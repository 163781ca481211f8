/*
 * Holds the replacement text, set once by the constructor.
 */
package com.dorvitro.messenger.data.api.request;

import lombok.ToString;

@ToString
public class RequestEditMessage {
    private String text;

    public RequestEditMessage(String text) {
        this.text = text;
    }
}
