/*
 * Holds a command dialog pushed over the websocket, with the action, the type and a content block
 * of dialog, token and trigger id filled in by Gson. Unlike the other message classes here it has
 * no isValid check. Instead getTitle and getElements read through content and dialog and fall back
 * to an empty value when either is missing, so callers need no null checks for those two.
 */
package com.dorvitro.messenger.data.websocket.message;

import com.dorvitro.messenger.data.CommandDialog;
import com.dorvitro.messenger.data.CommandDialogElement;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CommandDialogMessage {
    public static class Content {
        @SerializedName("dialog")
        private CommandDialog dialog;

        @SerializedName("token")
        private String token;

        @SerializedName("triggerId")
        private String triggerId;

        @Override
        public String toString() {
            return "CommandDialogMessage.Content(" +
                    "dialog=" + this.getDialog() +
                    ", token=" + this.getToken() +
                    ", triggerId=" + this.getTriggerId() +
                    ")";
        }

        public CommandDialog getDialog() {
            return this.dialog;
        }

        public String getToken() {
            return this.token;
        }

        public String getTriggerId() {
            return this.triggerId;
        }
    }

    @SerializedName("action")
    private String action;

    @SerializedName("content")
    private Content content;

    @SerializedName("type")
    private String type;

    @Override
    public String toString() {
        return "CommandDialogMessage(" +
                "action=" + this.getAction() +
                ", content=" + this.getContent() +
                ", type=" + this.getType() +
                ")";
    }

    public String getAction() {
        return this.action;
    }

    public Content getContent() {
        return this.content;
    }

    public String getType() {
        return this.type;
    }

    /**
     * Returns an empty string rather than null when there is no content or no dialog.
     */
    public String getTitle() {
        if (null != this.content && null != this.content.getDialog()) {
            return this.content.getDialog().getTitle();
        }

        return "";
    }

    /**
     * The fallback is a new empty list on each call; when a dialog exists, its own getElements
     * result is returned as is.
     */
    public List<CommandDialogElement> getElements() {
        if (null != this.content && null != this.content.getDialog()) {
            return this.content.getDialog().getElements();
        }

        return new ArrayList<>();
    }
}
