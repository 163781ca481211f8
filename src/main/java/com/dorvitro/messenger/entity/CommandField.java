/*
 * Gson-mapped read-only field of a command message: a title, a value and a short flag. Values can
 * only arrive through reflection, since the class has no setters or constructor arguments.
 */
package com.dorvitro.messenger.entity;

import com.google.gson.annotations.SerializedName;

public class CommandField {
    @SerializedName("title")
    private String title;

    @SerializedName("value")
    private String value;

    /**
     * The JSON key "short" is a Java keyword, so it is bound to a field with another name.
     */
    @SerializedName("short")
    private boolean shortFlag;

    public String toString() {
        return "CommandField(title=" + getTitle() + ", value=" + getValue() + ", shortFlag=" + isShortFlag() + ")";
    }

    public String getTitle() {
        return this.title;
    }

    public String getValue() {
        return this.value;
    }

    public boolean isShortFlag() {
        return this.shortFlag;
    }
}
