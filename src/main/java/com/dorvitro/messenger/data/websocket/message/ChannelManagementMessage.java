/*
 * Gson-bound payload carrying updated channel admin settings as a ResponseChannelAdmin under an
 * update action.
 */
package com.dorvitro.messenger.data.websocket.message;

import android.text.TextUtils;

import com.dorvitro.messenger.data.api.response.ResponseChannelAdmin;
import com.google.gson.annotations.SerializedName;

public class ChannelManagementMessage extends BaseMessage {
    public enum Action {
        @SerializedName("update") update
    }

    @SerializedName("action") private Action action;
    @SerializedName("content") private ResponseChannelAdmin content;

    @Override
    public String toString() {
        return "ChannelManagementMessage(" + "action=" + getAction() + ", content=" + getContent() + ")";
    }

    public Action getAction() {
        return action;
    }

    public ResponseChannelAdmin getContent() {
        return content;
    }

    @Override
    public boolean isValid() {
        // Only content and its channelId are checked; TextUtils.isEmpty rejects null or empty, and
        // a null action still passes.
        return content != null && !TextUtils.isEmpty(content.channelId);
    }
}
