/*
 * Carries a stream push preference update over the websocket, with Gson filling the action and the
 * preference content.
 */
package com.dorvitro.messenger.data.websocket.message;

import com.dorvitro.messenger.data.StreamPushPreference;
import com.google.gson.annotations.SerializedName;

public class StreamPushMessage extends BaseMessage {
    public enum Action {
        @SerializedName("update")
        Update
    }

    @SerializedName("action")
    private Action action;

    @SerializedName("content")
    private StreamPushPreference content;

    @Override
    public String toString() {
        return "StreamPushMessage(" +
                "action=" + this.getAction() +
                ", content=" + this.getContent() +
                ")";
    }

    public Action getAction() {
        return this.action;
    }

    public StreamPushPreference getContent() {
        return this.content;
    }

    /**
     * Checks only that both fields are present; the preference itself is not inspected, and an
     * unrecognised action string leaves action null.
     */
    @Override
    public boolean isValid() {
        return null != this.action && null != this.content;
    }
}
