/*
 * Gson model of a dialog: a title, a callbackId and an ordered list of CommandDialogElement, each
 * describing one input. Fields are read through getters, and elements stays null when the JSON
 * leaves it out.
 */
package com.dorvitro.messenger.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CommandDialog {
    @SerializedName("callbackId")
    private String callbackId;

    @SerializedName("elements")
    private List<CommandDialogElement> elements;

    @SerializedName("title")
    private String title;

    @Override
    public String toString() {
        return "CommandDialog(callbackId=" + this.getCallbackId() + ", elements=" + this.getElements() + ", title=" + this.getTitle() + ")";
    }

    public String getCallbackId() {
        return callbackId;
    }

    public List<CommandDialogElement> getElements() {
        return elements;
    }

    public String getTitle() {
        return title;
    }
}
