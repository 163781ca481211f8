/*
 * Gson model of one input in a command dialog. It holds a label, name, hint, placeholder, default
 * value, an optional flag, a Type, a TextType subtype, length bounds and a list of CommandOption.
 * Fields are protected and exposed through getters only.
 */
package com.dorvitro.messenger.data;

import com.dorvitro.messenger.entity.CommandOption;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CommandDialogElement {

    /**
     * Gson maps the lower-case JSON strings "text", "textarea" and "select" onto these constants.
     */
    public enum Type {
        @SerializedName("text")
        Text,
        @SerializedName("textarea")
        TextArea,
        @SerializedName("select")
        Select
    }

    /**
     * Subtype values arrive in the JSON as "number", "email", "tel" and "url".
     */
    public enum TextType {
        @SerializedName("number")
        Number,
        @SerializedName("email")
        Email,
        @SerializedName("tel")
        Tel,
        @SerializedName("url")
        Url,
    }

    @SerializedName("label")
    protected String label;

    @SerializedName("name")
    protected String name;

    @SerializedName("optional")
    protected boolean optional;

    @SerializedName("hint")
    protected String hint;

    @SerializedName("type")
    protected Type type;

    @SerializedName("value")
    protected String value;

    @SerializedName("placeholder")
    protected String placeholder;


    /**
     * The -1 initializer stays when the JSON has no maxLength, because Gson builds the object
     * through the implicit no-arg constructor. This lets callers tell a missing bound from 0, and
     * minLength works the same way.
     */
    @SerializedName("maxLength")
    protected int maxLength = -1;

    @SerializedName("minLength")
    protected int minLength = -1;

    @SerializedName("subtype")
    protected TextType subtype;

    @SerializedName("options")
    protected List<CommandOption> options;


    @Override
    public String toString() {
        return "CommandDialogElement(label=" + this.getLabel() + ", name=" + this.getName() + ", optional=" + this.isOptional() + ", hint=" + this.getHint() + ", type=" + this.getType() + ", value=" + this.getValue() + ", placeholder=" + this.getPlaceholder() + ", maxLength=" + this.getMaxLength() + ", minLength=" + this.getMinLength() + ", subtype=" + this.getSubtype() + ", options=" + this.getOptions() + ")";
    }


    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    public boolean isOptional() {
        return optional;
    }

    public String getHint() {
        return hint;
    }

    public Type getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public int getMinLength() {
        return minLength;
    }

    public TextType getSubtype() {
        return subtype;
    }

    public List<CommandOption> getOptions() {
        return options;
    }
}
