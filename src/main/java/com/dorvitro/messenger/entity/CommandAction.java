/*
 * Gson-mapped description of one interactive command control, a button or a select, with its
 * display text, value, style, option list and where a select draws its choices from. Each JSON key
 * is bound by @SerializedName, and the nested enums bind their constants to the lowercase JSON
 * strings. clone() gives a copy that can be changed without touching the source's scalar fields or
 * its option list.
 */
package com.dorvitro.messenger.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CommandAction implements Cloneable {
    @SerializedName("name")
    private String name;

    @SerializedName("text")
    private String text;

    @SerializedName("type")
    private Type type;

    @SerializedName("value")
    private String value;

    @SerializedName("style")
    private Style style;

    @SerializedName("dataSource")
    private DataSource dataSource;

    @SerializedName("options")
    private ArrayList<CommandOption> options;

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOptions(ArrayList<CommandOption> options) {
        this.options = options;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String toString() {
        return "CommandAction(name=" + getName() + ", text=" + getText() + ", type=" + getType() + ", value=" + getValue() + ", style=" + getStyle() + ", dataSource=" + getDataSource() + ", options=" + getOptions() + ")";
    }

    public String getName() {
        return this.name;
    }

    public String getText() {
        return this.text;
    }

    public Type getType() {
        return this.type;
    }

    public String getValue() {
        return this.value;
    }

    public Style getStyle() {
        return this.style;
    }

    public DataSource getDataSource() {
        return this.dataSource;
    }

    public ArrayList<CommandOption> getOptions() {
        return this.options;
    }


    /**
     * Gson reads and writes the lowercase strings in the annotations, so "button" becomes BUTTON
     * and the reverse.
     */
    public enum Type {
        @SerializedName("button")
        BUTTON,
        @SerializedName("select")
        SELECT,
        ;
    }

    public enum Style {
        @SerializedName("default")
        DEFAULT,
        @SerializedName("primary")
        PRIMARY,
        @SerializedName("danger")
        DANGER,
        ;
    }

    /**
     * Only meaningful alongside a SELECT type; nothing here enforces that pairing.
     */
    public enum DataSource {
        @SerializedName("users")
        USERS,
        @SerializedName("channels")
        CHANNELS,
        @SerializedName("external")
        EXTERNAL
        ;
    }

    /**
     * Shallow copy: the option list is a new ArrayList, but its CommandOption elements are the
     * same objects as in the source.
     */
    public CommandAction clone() {
        CommandAction clone = new CommandAction();
        clone.name = name;
        clone.text = text;
        clone.type = type;
        clone.value = value;
        clone.style = style;
        clone.dataSource = dataSource;
        // An empty option list is not copied, so a source with an empty list clones to one with a
        // null list; callers must treat null and empty alike.
        if (options != null && !options.isEmpty())
            clone.options = new ArrayList<>(options);

        return clone;
    }
}
