/*
 * Gson-bound payload updating one member's language preference in a channel. isValid requires a
 * known action, content and a non-empty channelId, and leaves memberId and lang unchecked.
 */
package com.dorvitro.messenger.data.websocket.message;

import com.dorvitro.messenger.util.common.StringUtils;
import com.google.gson.annotations.SerializedName;

public class ChannelMemberLangMessage extends BaseMessage {
    public enum Action {
        @SerializedName("update") Update
    }

    @SerializedName("action") private Action action;

    /**
     * Unlike the other Content types here, the nested fields carry no SerializedName, so Gson
     * matches the JSON keys channelId, memberId and lang to the field names directly.
     */
    @SerializedName("content") private ChannelMemberLanguagePref content;

    @Override
    public String toString() {
        return "ChannelMemberLangMessage(" + "action=" + getAction() + ", content=" + getContent() + ")";
    }

    public Action getAction() {
        return action;
    }

    public ChannelMemberLanguagePref getContent() {
        return content;
    }

    @Override
    public boolean isValid() {
        return  action != null
                && content != null
                && !StringUtils.isEmpty(content.getChannelId());
    }

    public static class ChannelMemberLanguagePref {
        /**
         * Renaming any of these package-private fields changes the JSON key Gson expects for it.
         */
        String channelId;
        String memberId;
        String lang;

        @Override
        public String toString() {
            return "ChannelMemberLangMessage.ChannelMemberLanguagePref(" + "channelId=" + getChannelId() + ", memberId=" + getMemberId() + ", lang=" + getLang() + ")";
        }

        public String getChannelId() {
            return channelId;
        }

        public String getMemberId() {
            return memberId;
        }

        public String getLang() {
            return lang;
        }
    }

}
