/*
 * Gson-bound payload adding or removing one followed channel, delivered as a FavoriteChannel.
 * isValid accepts it once action and content are non-null, without looking inside the channel.
 */
package com.dorvitro.messenger.data.websocket.message;

import com.dorvitro.messenger.entity.FavoriteChannel;
import com.google.gson.annotations.SerializedName;

public class ChannelFollowingMessage extends BaseMessage {
    /**
     * An unknown action string becomes null, which isValid rejects.
     */
    public enum Action {
        @SerializedName("add") Add,
        @SerializedName("remove") Remove,
    }

    @SerializedName("action") private Action action;
    @SerializedName("content") private FavoriteChannel content;

    @Override
    public String toString() {
        return "ChannelFollowingMessage(" + "action=" + getAction() + ", content=" + getContent() + ")";
    }

    public Action getAction() {
        return action;
    }

    public FavoriteChannel getContent() {
        return content;
    }

    @Override
    public boolean isValid() {
        return action != null && content != null;
    }
}
