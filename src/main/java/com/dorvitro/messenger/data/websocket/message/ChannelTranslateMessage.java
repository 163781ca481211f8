/*
 * Carries a channel translation setting pushed over the websocket. Gson fills content from the
 * JSON keys, isValid accepts it only with a content object holding a non-empty channel id, and
 * isEnableTranslate turns the numeric flag into a boolean.
 */
package com.dorvitro.messenger.data.websocket.message;

import com.dorvitro.messenger.util.common.StringUtils;
import com.google.gson.annotations.SerializedName;

public class ChannelTranslateMessage extends BaseMessage {
    public static class Content {
        @SerializedName("channelId")
        private String channelId;

        @SerializedName("translate")
        private int translate;

        @Override
        public String toString() {
            return "ChannelTranslateMessage.Content(" +
                    "channelId=" + this.getChannelId() +
                    ", translate=" + this.getTranslate() +
                    ")";
        }

        public String getChannelId() {
            return this.channelId;
        }

        public int getTranslate() {
            return this.translate;
        }

        /**
         * True only for exactly 1, so 0, 2 or a missing value all give false.
         */
        public boolean isEnableTranslate() {
            return 1 == this.translate;
        }
    }

    @SerializedName("content")
    private Content content;

    @Override
    public String toString() {
        return "ChannelTranslateMessage(" +
                "content=" + this.getContent() +
                ")";
    }

    public Content getContent() {
        return this.content;
    }

    @Override
    public boolean isValid() {
        return null != this.content && !StringUtils.isEmpty(this.content.getChannelId());
    }
}
