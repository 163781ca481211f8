/*
 * Gson-bound payload delivering a channel's list of preferences, with no action field. isValid is
 * the only check on it, and a caller that skips it may get null content or an empty list.
 */
package com.dorvitro.messenger.data.websocket.message;

import com.dorvitro.messenger.data.Preference;
import com.dorvitro.messenger.util.common.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChannelPreferenceMessage extends BaseMessage {


    @SerializedName("content") private Content content;

    @Override
    public String toString() {
        return "ChannelPreferenceMessage(" + "content=" + getContent() + ")";
    }

    public Content getContent() {
        return content;
    }

    @Override
    public boolean isValid() {
        // Needs content, a non-empty channelId and at least one preference; a missing or empty
        // list is rejected.
        return  content != null
                && !StringUtils.isEmpty(content.getChannelId())
                && content.getPreferences() != null
                && !content.getPreferences().isEmpty();
    }

    public static class Content {
        @SerializedName("channelId") private String channelId;
        /**
         * Entries are not checked individually, so a null inside the JSON array stays in the list.
         */
        @SerializedName("preferences") private List<Preference> preferences;

        @Override
        public String toString() {
            return "ChannelPreferenceMessage.Content(" + "channelId=" + getChannelId() + ", preferences=" + getPreferences() + ")";
        }

        public String getChannelId() {
            return channelId;
        }

        public List<Preference> getPreferences() {
            return preferences;
        }
    }
}
