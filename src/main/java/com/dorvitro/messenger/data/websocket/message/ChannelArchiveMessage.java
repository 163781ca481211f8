/*
 * Gson-bound payload that turns a channel's archive state on or off. isValid demands a known
 * top-level action, a content object and a non-empty channelId.
 */
package com.dorvitro.messenger.data.websocket.message;

import com.dorvitro.messenger.util.common.StringUtils;
import com.google.gson.annotations.SerializedName;

public class ChannelArchiveMessage extends BaseMessage {
    public enum Action {
        @SerializedName("on") ON,
        @SerializedName("off") OFF
    }

    /**
     * Separate from the string action inside Content; an unrecognised value deserialises to null
     * and fails isValid.
     */
    @SerializedName("action") private Action action;
    @SerializedName("content") private Content content;

    @Override
    public String toString() {
        return "ChannelArchiveMessage(" + "action=" + getAction() + ", content=" + getContent() + ")";
    }

    public Action getAction() {
        return action;
    }

    public Content getContent() {
        return content;
    }

    @Override
    public boolean isValid() {
        return action != null && content != null && !StringUtils.isEmpty(content.getChannelId());
    }

    public static class Content {
        @SerializedName("channelId") private String channelId;
        /**
         * Raw string kept as sent; neither isValid nor the Action enum looks at it.
         */
        @SerializedName("action") private String action;

        @Override
        public String toString() {
            return "ChannelArchiveMessage.Content(" + "channelId=" + getChannelId() + ", action=" + getAction() + ")";
        }

        public String getChannelId() {
            return channelId;
        }

        public String getAction() {
            return action;
        }
    }
}
