/*
 * Gson-bound payload saying whether a channel is displayed. It has no action field, and isValid
 * needs only content with a non-empty channelId.
 */
package com.dorvitro.messenger.data.websocket.message;

import com.dorvitro.messenger.util.common.StringUtils;
import com.google.gson.annotations.SerializedName;

public class ChannelDisplayMessage extends BaseMessage {

    @SerializedName("content") private Content content;

    @Override
    public String toString() {
        return "ChannelDisplayMessage(" + "content=" + getContent() + ")";
    }

    public Content getContent() {
        return content;
    }

    @Override
    public boolean isValid() {
        return content != null && !StringUtils.isEmpty(content.channelId);
    }

    public static class Content {
        @SerializedName("channelId") private String channelId;
        /**
         * Primitive, so a payload without displayed reads as false; nothing can tell an absent
         * flag from an explicit false.
         */
        @SerializedName("displayed") private boolean displayed;

        @Override
        public String toString() {
            return "ChannelDisplayMessage.Content(" + "channelId=" + getChannelId() + ", displayed=" + isDisplayed() + ")";
        }

        public String getChannelId() {
            return channelId;
        }

        public boolean isDisplayed() {
            return displayed;
        }
    }
}
