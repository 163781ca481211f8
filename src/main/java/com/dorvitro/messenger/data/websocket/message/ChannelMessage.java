/*
 * Gson-bound payload that creates or updates a channel, whose data arrives as a ResponseChannel.
 * isValid requires a known action, content, and a non-empty channel id from
 * content.getChannelId().
 */
package com.dorvitro.messenger.data.websocket.message;

import com.dorvitro.messenger.data.api.response.ResponseChannel;
import com.dorvitro.messenger.util.common.StringUtils;
import com.google.gson.annotations.SerializedName;

public class ChannelMessage extends BaseMessage {
    /**
     * Strings other than create and update leave action null, which isValid rejects.
     */
    public enum Action {
        @SerializedName("create") Create,
        @SerializedName("update") Update
    }

    @SerializedName("action") private Action action;
    @SerializedName("content") private ResponseChannel content;

    @Override
    public String toString() {
        return "ChannelMessage(" + "action=" + getAction() + ", content=" + getContent() + ")";
    }

    public Action getAction() {
        return action;
    }

    public ResponseChannel getContent() {
        return content;
    }

    @Override
    public boolean isValid() {

        return  (
                    action != null
                &&  content != null
                &&  !StringUtils.isEmpty(content.getChannelId())
                );
    }
}
