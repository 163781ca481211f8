/*
 * Gson-bound payload that reorders or removes favourites, carrying a whole Favorites object as its
 * content. isValid requires only a known action and non-null content.
 */
package com.dorvitro.messenger.data.websocket.message;

import com.dorvitro.messenger.data.Favorites;
import com.google.gson.annotations.SerializedName;

public class ChannelFavoriteOrderMessage extends BaseMessage {
    /**
     * Strings other than orderUpdate and remove deserialise to null, which isValid rejects.
     */
    public enum Action {
        @SerializedName("orderUpdate") OrderUpdate,
        @SerializedName("remove") Remove,
    }

    @SerializedName("action") private Action action;
    @SerializedName("content") private Favorites content;

    @Override
    public String toString() {
        return "ChannelFavoriteOrderMessage(" + "action=" + getAction() + ", content=" + getContent() + ")";
    }

    public Action getAction() {
        return action;
    }

    public Favorites getContent() {
        return content;
    }

    @Override
    public boolean isValid() {
        return action != null && content != null;
    }
}
