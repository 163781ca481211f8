/*
 * Carries a channel notice being topped or untopped over the websocket. Gson fills the action, a
 * raw type string and a content block. isValid then asks for different content depending on the
 * action, so callers should check it before reading the notice or its id.
 */
package com.dorvitro.messenger.data.websocket.message;

import com.dorvitro.messenger.data.ChannelNotice;
import com.google.gson.annotations.SerializedName;

public class NoticeMessage extends BaseMessage {
    public enum Action {
        @SerializedName("topped")
        Topped,
        @SerializedName("untopped")
        Untopped;
    }

    public static class Content {
        @SerializedName("channelId")
        public String channelId;
        @SerializedName("noticeId")
        public String noticeId;
        /**
         * Only needed for the topped action; an untopped message is judged by noticeId alone.
         */
        @SerializedName("notice")
        public ChannelNotice notice;

        @Override
        public String toString() {
            return "NoticeMessage.Content(" +
                    "channelId=" + this.getChannelId() +
                    ", noticeId=" + this.getNoticeId() +
                    ", notice=" + this.getNotice() +
                    ")";
        }

        public String getChannelId() {
            return this.channelId;
        }

        public String getNoticeId() {
            return this.noticeId;
        }

        public ChannelNotice getNotice() {
            return this.notice;
        }
    }

    @SerializedName("action")
    private Action action;

    @SerializedName("content")
    private Content content;

    /**
     * Read from the JSON but not used by isValid.
     */
    @SerializedName("type")
    private String type;

    @Override
    public String toString() {
        return "NoticeMessage(" +
                "action=" + this.getAction() +
                ", content=" + this.getContent() +
                ", type=" + this.getType() +
                ")";
    }

    public Action getAction() {
        return this.action;
    }

    public Content getContent() {
        return this.content;
    }

    public String getType() {
        return this.type;
    }

    /**
     * Example: action untopped with content {noticeId: n1} passes, while action topped with the
     * same content fails because notice is null; a null or unrecognised action always returns
     * false.
     */
    @Override
    public boolean isValid() {
        if (Action.Topped.equals(this.action)) {
            return null != this.content && null != this.content.notice;
        }
        else if (Action.Untopped.equals(this.action)) {
            return null != this.content && null != this.content.noticeId;
        }

        return false;
    }
}
