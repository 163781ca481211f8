/*
 * Gson-bound payload that names a channel and an admin under a register or remove action. isValid
 * requires a content object with a non-empty channelId and adminId, so callers should check it
 * before reading the content.
 */
package com.dorvitro.messenger.data.websocket.message;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class ChannelAdminMessage extends BaseMessage {

    /**
     * Gson maps the JSON strings register and remove to these constants; any other string leaves
     * action null.
     */
    public enum Action {
        @SerializedName("register") register,
        @SerializedName("remove") remove
    }
    @SerializedName("action") private Action action;

    @SerializedName("content") private Content content;

    @Override
    public String toString() {
        return "ChannelAdminMessage(" + "action=" + getAction() + ", content=" + getContent() + ")";
    }

    public Action getAction() {
        return action;
    }

    public Content getContent() {
        return content;
    }

    @Override
    public boolean isValid() {
        // TextUtils.isEmpty treats null and zero-length alike; action is never checked here, so a
        // null action still passes.
        return content != null && !TextUtils.isEmpty(content.channelId) && !TextUtils.isEmpty(content.adminId);
    }

    public static class Content {
        @SerializedName("channelId") private String channelId;
        @SerializedName("adminId") private String adminId;

        @Override
        public String toString() {
            return "ChannelAdminMessage.Content(" + "channelId=" + getChannelId() + ", adminId=" + getAdminId() + ")";
        }

        public String getChannelId() {
            return channelId;
        }

        public String getAdminId() {
            return adminId;
        }
    }
}
