/*
 * Parses a channel id and a boolean flag, and the flag is read from a JSON key other than its
 * field name.
 */
package com.dorvitro.messenger.data.api.response;

import com.google.gson.annotations.SerializedName;

import lombok.ToString;

@ToString
public class ResponseDisplay {

    public String getChannelId() {
        return channelId;
    }

    @SerializedName("channelId")
    private String channelId;


    public boolean isDisplayed() {
        return displayed;
    }

    /**
     * The JSON key is starred, so isDisplayed() reports that starred value, or false if the key is
     * absent.
     */
    @SerializedName("starred")
    private boolean displayed;
}
