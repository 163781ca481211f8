/*
 * Parses a channel id and a starred flag. It reads the same JSON keys as ResponseDisplay, but here
 * the flag keeps the starred name.
 */
package com.dorvitro.messenger.data.api.response;

import com.google.gson.annotations.SerializedName;

import lombok.ToString;

@ToString
public class ResponseStar {

    public String getChannelId() {
        return channelId;
    }

    @SerializedName("channelId")
    private String channelId;


    public boolean isStarred() {
        return starred;
    }

    @SerializedName("starred")
    private boolean starred;
}
