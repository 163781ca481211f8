/*
 * Unchecked error that fails socket connection Completables with a message.
 */
package com.dorvitro.messenger.data.websocket;

public class WebSocketException extends RuntimeException {

    public WebSocketException(String message) {
        super(message);
    }
}
