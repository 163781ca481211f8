/*
 * Reads only the type and action keys of an incoming websocket payload, and Gson ignores every
 * other key for this class. The Type constants map the JSON type strings, so the type can be read
 * without binding the rest of the payload.
 */
package com.dorvitro.messenger.data.websocket.message;

import com.google.gson.annotations.SerializedName;

public class DMSocketMessage {
    /**
     * Gson maps each JSON type string to a constant through its SerializedName and leaves the
     * field null for a string that matches none.
     */
    public enum Type {
        @SerializedName("memberStatus")
        MEMBER_STATUS,

        @SerializedName("channelLog")
        CHANNEL_LOG,

        @SerializedName("channelMemberReadSeq")
        CHANNEL_MEMBER_READ_SEQ,

        @SerializedName("channelDisplay")
        CHANNEL_DISPLAY,

        @SerializedName("channel")
        CHANNEL,

        @SerializedName("channelManagement")
        CHANNEL_MANAGEMENT,

        @SerializedName("channelAdmin")
        CHANNEL_ADMIN,

        @SerializedName("member")
        MEMBER,

        @SerializedName("channelMember")
        CHANNEL_MEMBER,

        @SerializedName("channelPreference")
        CHANNEL_PREFERENCE,

        @SerializedName("memberPreference")
        MEMBER_PREFERENCE,

        @SerializedName("tenantMember")
        TENANT_MEMBER,

        @SerializedName("streamPush")
        STREAM_PUSH,

        @SerializedName("channelFavorite")
        CHANNEL_FAVORITE,

        @SerializedName("following")
        FOLLOWING,

        @SerializedName("channelTranslate")
        CHANNEL_TRANSLATE,

        @SerializedName("channelMemberLang")
        CHANNEL_MEMBER_LANG,

        @SerializedName("pong")
        PONG,

        @SerializedName("dialog")
        DIALOG,

        /**
         * The JSON value is channelNotice, although the constant is named NOTICE.
         */
        @SerializedName("channelNotice")
        NOTICE,

        @SerializedName("channelArchive")
        CHANNEL_ARCHIVE,
    }

    @SerializedName("type")
    public Type type;
    /**
     * Kept as a raw string, so any action value is accepted here.
     */
    @SerializedName("action")
    public String action;

    @Override
    public String toString() {
        return "DMSocketMessage(" +
                "type=" + this.type +
                ", action=" + this.action +
                ")";
    }
}
