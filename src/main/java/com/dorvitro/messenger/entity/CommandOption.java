/*
 * Gson-mapped text and value pair for one choice of a select control.
 */
package com.dorvitro.messenger.entity;

import com.google.gson.annotations.SerializedName;

public class CommandOption {
    /**
     * On reading, either "text" or "label" fills this field; on writing it is always emitted as
     * "text".
     */
    @SerializedName(value = "text", alternate = { "label" })
    protected String text;

    @SerializedName("value")
    protected String value;

    public String toString() {
        return "CommandOption(text=" + getText() + ", value=" + getValue() + ")";
    }

    public String getText() {
        return this.text;
    }

    public String getValue() {
        return this.value;
    }

    public CommandOption(String text, String value) {
        this.text = text;
        this.value = value;
    }
}
