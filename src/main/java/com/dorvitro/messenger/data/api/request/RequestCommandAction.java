/*
 * Collects the fields of a command action only through setters, since no constructor takes
 * arguments. Gson writes each field under the key in its SerializedName. Fields that are never set
 * stay null, or zero for token. The embedded ChannelLog is serialized as a nested object.
 */
package com.dorvitro.messenger.data.api.request;

import com.dorvitro.messenger.data.ChannelLog;
import com.google.gson.annotations.SerializedName;

public class RequestCommandAction {
    @SerializedName(value = "appId")
    private String appId;

    @SerializedName(value = "channelLogId")
    private String channelLogId;

    @SerializedName(value = "cmdToken")
    private String cmdToken;

    @SerializedName(value = "actionName")
    private String actionName;

    @SerializedName(value = "actionText")
    private String actionText;

    @SerializedName(value = "actionValue")
    private String actionValue;

    @SerializedName(value = "channelId")
    private String channelId;

    @SerializedName(value = "originalMessage")
    private ChannelLog originalMessage;

    /**
     * Named token in code but written under the JSON key timestamp, so setToken fills that key.
     */
    @SerializedName(value = "timestamp")
    private long token;

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public void setActionValue(String actionValue) {
        this.actionValue = actionValue;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setChannelLogId(String channelLogId) {
        this.channelLogId = channelLogId;
    }

    public void setCmdToken(String cmdToken) {
        this.cmdToken = cmdToken;
    }

    public void setOriginalMessage(ChannelLog originalMessage) {
        this.originalMessage = originalMessage;
    }

    public void setToken(long token) {
        this.token = token;
    }
}
