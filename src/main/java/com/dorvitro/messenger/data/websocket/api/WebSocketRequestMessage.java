/*
 * Base class for outgoing socket requests. It holds the "type" field that Gson writes into the
 * JSON and that subclasses set to name their request.
 */
package com.dorvitro.messenger.data.websocket.api;

import com.google.gson.annotations.SerializedName;

public abstract class WebSocketRequestMessage {

    @SerializedName("type")
    protected String type;

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "WebSocketRequestMessage(type=" + getType() + ")";
    }

    public String getType() {
        return type;
    }
}
