/*
 * Gson-bound payload for creating or renaming a favourites folder, carrying the folder's id,
 * title, owner, channel id, timestamps, type and channel list. isValid checks only that action and
 * content are present, so any Content field may still be null or zero when a caller reads it.
 */
package com.dorvitro.messenger.data.websocket.message;

import com.dorvitro.messenger.entity.FavoriteChannel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChannelFavoriteFolderMessage extends BaseMessage {
    /**
     * Only create and nameUpdate map to constants; any other action string yields null and isValid
     * fails.
     */
    public enum Action {
        @SerializedName("create") Create,
        @SerializedName("nameUpdate") NameUpdate,
    }

    @SerializedName("action") private Action action;
    @SerializedName("content") private Content content;

    @Override
    public String toString() {
        return "ChannelFavoriteFolderMessage(" + "action=" + getAction() + ", content=" + getContent() + ")";
    }

    public Action getAction() {
        return action;
    }

    public Content getContent() {
        return content;
    }

    @Override
    public boolean isValid() {
        return action != null && content != null;
    }

    public static class Content {

        /**
         * Values to compare against type: 0 marks a folder and 1 a normal entry.
         */
        public static final int TYPE_FOLDER = 0;
        public static final int TYPE_NORMAL = 1;

        @SerializedName("channels") private List<FavoriteChannel> channels;
        @SerializedName("channelId") private String channelId;
        /**
         * createdAt and updatedAt are primitives left at 0 when the JSON omits them.
         */
        @SerializedName("createdAt") private long createdAt;
        @SerializedName("id") private String id;
        @SerializedName("memberId") private String memberId;
        @SerializedName("title") private String title;
        /**
         * Defaults to 0 when absent, so a missing type reads as TYPE_FOLDER; values other than 0
         * and 1 pass through unchecked.
         */
        @SerializedName("type") private int type;
        @SerializedName("updatedAt") private long updatedAt;

        @Override
        public String toString() {
            return "ChannelFavoriteFolderMessage.Content(" + "channels=" + getChannels() + ", channelId=" + getChannelId() + ", createdAt=" + getCreatedAt() + ", id=" + getId() + ", memberId=" + getMemberId() + ", title=" + getTitle() + ", type=" + getType() + ", updatedAt=" + getUpdatedAt() + ")";
        }

        public List<FavoriteChannel> getChannels() {
            return channels;
        }

        public String getChannelId() {
            return channelId;
        }

        public long getCreatedAt() {
            return createdAt;
        }

        public String getId() {
            return id;
        }

        public String getMemberId() {
            return memberId;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        public long getUpdatedAt() {
            return updatedAt;
        }
    }
}
