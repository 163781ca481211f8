/*
 * One search hit parsed by Gson, holding ids, text, timestamp, a numeric type code, an icon URL
 * and highlight strings. The fields are private and have getters only, so only Gson fills them.
 * Absent numeric keys read as 0, and absent strings or lists read as null.
 */
package com.dorvitro.messenger.data.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.ToString;

@ToString
public class ResponseSearchedMessage {
    @SerializedName("id")
    private String id;

    public String getId() {
        return id;
    }
    public List<String> getHighlights() {
        return highlights;
    }
    public String getMessage() {
        return message;
    }
    public String getMemberId() {
        return memberId;
    }
    public String getChannelId() {
        return channelId;
    }
    public long getTimestamp() {
        return timestamp;
    }
    public int getMessageType() {
        return messageType;
    }
    public String getCustomIconUrl() {
        return customIconUrl;
    }
    /**
     * The JSON key is the singular highlight, while the field and getter are plural. It holds a
     * list of strings.
     */
    @SerializedName("highlight") private List<String> highlights;
    @SerializedName("message") private String message;
    @SerializedName("memberId") private String memberId;
    @SerializedName("channelId") private String channelId;
    @SerializedName("timestamp") private long timestamp;
    /**
     * Read from the JSON key type. The getter name messageType differs from that key, so renaming
     * the annotation would break parsing.
     */
    @SerializedName("type") private int messageType;
    @SerializedName("customIconUrl") private String customIconUrl;
}
