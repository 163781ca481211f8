/*
 * Gson-bound payload reporting one member's read position and counters in a channel. isValid
 * requires a known action, content, and a non-empty channelId and memberId.
 */
package com.dorvitro.messenger.data.websocket.message;

import com.dorvitro.messenger.util.common.StringUtils;
import com.google.gson.annotations.SerializedName;

public class ChannelMemberReadSeqMessage extends BaseMessage {
    public enum Action {
        /**
         * The only action is update; any other string deserialises to null and fails isValid.
         */
        @SerializedName("update") Update
    }

    @SerializedName("action") private Action action;
    @SerializedName("content") private Content content;

    @Override
    public String toString() {
        return "ChannelMemberReadSeqMessage(" + "action=" + getAction() + ", content=" + getContent() + ")";
    }

    public Action getAction() {
        return action;
    }

    public Content getContent() {
        return content;
    }

    @Override
    public boolean isValid() {
        // Only the identifiers are validated; readSeq, mentionCount and unreadCount pass at any
        // value, negatives included.
        return  action != null
                && content != null
                && !StringUtils.isEmpty(content.getChannelId())
                && !StringUtils.isEmpty(content.getMemberId());
    }

    public static class Content {
        @SerializedName("channelId") private String channelId;
        @SerializedName("memberId") private String memberId;
        /**
         * readSeq and the two counters below are primitives left at 0 when omitted, so a consumer
         * cannot tell a missing value from a real zero.
         */
        @SerializedName("readSeq") private long readSeq;
        @SerializedName("mentionCount") private int mentionCount;
        @SerializedName("unreadCount") private int unreadCount;

        @Override
        public String toString() {
            return "ChannelMemberReadSeqMessage.Content(" + "channelId=" + getChannelId() + ", memberId=" + getMemberId() + ", readSeq=" + getReadSeq() + ", mentionCount=" + getMentionCount() + ", unreadCount=" + getUnreadCount() + ")";
        }

        public String getChannelId() {
            return channelId;
        }

        public String getMemberId() {
            return memberId;
        }

        public long getReadSeq() {
            return readSeq;
        }

        public int getMentionCount() {
            return mentionCount;
        }

        public int getUnreadCount() {
            return unreadCount;
        }
    }
}
