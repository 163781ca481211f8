/*
 * Gson-bound payload for members joining, being removed from, or leaving a channel. isValid
 * applies a rule per action: leave needs a single non-empty memberId, while join and remove need a
 * non-empty memberIds set.
 */
package com.dorvitro.messenger.data.websocket.message;

import com.dorvitro.messenger.util.common.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.Set;

public class ChannelMemberMessage extends BaseMessage {
    public enum Action {
        @SerializedName("join") Join,
        @SerializedName("remove") Remove,
        @SerializedName("leave") Leave,
    }

    @SerializedName("action") private Action action;
    @SerializedName("content") private Content content;

    @Override
    public String toString() {
        return "ChannelMemberMessage(" + "action=" + getAction() + ", content=" + getContent() + ")";
    }

    public Action getAction() {
        return action;
    }

    public Content getContent() {
        return content;
    }

    @Override
    public boolean isValid() {
        boolean typeIsCorrect = action != null;
        boolean contentIsNotNull = content != null;
        boolean channelIdIsNotEmpty = (contentIsNotNull && !StringUtils.isEmpty(content.getChannelId()));

        // Rejects a missing action, missing content or empty channelId first, so action and
        // content are non-null from here on.
        if (!typeIsCorrect || !channelIdIsNotEmpty) {
            return false;
        }

        // Example: action Leave with an empty memberId fails here even when memberIds is filled.
        boolean isLeaveAndMemberIdIsEmpty = action.equals(Action.Leave) && StringUtils.isEmpty(content.getMemberId());

        // Example: Join with channelId c1 and memberIds {} returns false; Leave with memberId m1
        // and memberIds null returns true.
        return !isLeaveAndMemberIdIsEmpty
                && (action.equals(Action.Leave) || (content.memberIds != null && !content.memberIds.isEmpty()));
    }

    public static class Content {
        @SerializedName("channelId") private String channelId;
        @SerializedName("memberId") private String memberId;
        @SerializedName("memberIds") private Set<String> memberIds;
        /**
         * Left at 0 when absent; isValid never inspects it.
         */
        @SerializedName("startSeq") private long startSeq;

        @Override
        public String toString() {
            return "ChannelMemberMessage.Content(" + "channelId=" + getChannelId() + ", memberId=" + getMemberId() + ", memberIds=" + getMemberIds() + ", startSeq=" + getStartSeq() + ")";
        }

        public String getChannelId() {
            return channelId;
        }

        public String getMemberId() {
            return memberId;
        }

        public Set<String> getMemberIds() {
            return memberIds;
        }

        public long getStartSeq() {
            return startSeq;
        }
    }
}
