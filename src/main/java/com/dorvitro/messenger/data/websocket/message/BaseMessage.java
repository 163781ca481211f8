/*
 * Base type for the message payloads; isValid accepts everything unless a subclass overrides it.
 */
package com.dorvitro.messenger.data.websocket.message;

public abstract class BaseMessage {
    public boolean isValid() {
        return true;
    }

    @Override
    public String toString() {
        return "BaseMessage()";
    }
}
