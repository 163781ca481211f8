/*
 * Builds a callback id plus one nested Actions object. Lombok's Getter adds getCallbackId and
 * getActions, and ToString prints both. Because actions starts as an empty Actions, callers can
 * fill it in place through getActions() and its setters without first calling setActions.
 */
package com.dorvitro.messenger.data.api.request;

import com.dorvitro.messenger.data.ChannelLog;
import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public class RequestCommandOptionList {

    @SerializedName(value = "callbackId")
    private String callbackId;
    /**
     * Non-null from construction; only setActions(null) can make it null.
     */
    @SerializedName(value = "actions")
    private Actions actions = new Actions();

    public void setActions(Actions actions) {
        this.actions = actions;
    }


    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    /**
     * Same fields as the command action request except actionValue and the timestamp. They are set
     * only through setters and printed by Lombok's ToString.
     */
    @ToString
    public static class Actions {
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
        @SerializedName(value = "channelId")
        private String channelId;
        @SerializedName(value = "originalMessage")
        private ChannelLog originalMessage;

        public void setActionName(String actionName) {
            this.actionName = actionName;
        }

        public void setActionText(String actionText) {
            this.actionText = actionText;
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
    }

}
