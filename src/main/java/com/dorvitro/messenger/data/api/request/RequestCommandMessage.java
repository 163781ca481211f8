/*
 * Carries a command request text for an app in a channel, all fixed by the constructor.
 */
package com.dorvitro.messenger.data.api.request;

import com.google.gson.annotations.SerializedName;

public class RequestCommandMessage {
    @SerializedName(value = "appId")
    private String appId;
    @SerializedName(value = "channelId")
    private String channelId;
    @SerializedName(value = "commandRequest")
    private String commandRequest;
    /**
     * The long passed as token is written under the JSON key timestamp.
     */
    @SerializedName(value = "timestamp")
    private long token;

    public RequestCommandMessage(String appId, String channelId, String commandRequest, long token) {
        this.appId = appId;
        this.channelId = channelId;
        this.commandRequest = commandRequest;
        this.token = token;
    }
}
