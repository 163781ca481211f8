/*
 * Describes one rich attachment on a message, with its JSON keys bound by Gson's @SerializedName,
 * and also lets code build one by hand. From outside the class is read-only: its fields are
 * private and only getters are public, so values come either from Gson or from builder().
 * AttachmentBuilder gathers values through chained setters that each return the same builder, and
 * build() hands them all to the package-private constructor in one call. The fields and actions
 * lists are stored as given, with no copy, so whoever holds such a list can still change what the
 * attachment contains.
 */
package com.dorvitro.messenger.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public class Attachment {

    /**
     * Only the translate constant is declared, and Gson's enum adapter turns a type string that
     * matches no constant into null rather than failing.
     */
    public enum Type {
        @SerializedName("translate")
        translate
    }

    @SerializedName("type")
    private Attachment.Type type;
    @SerializedName("authorLink")
    private String authorLink;
    @SerializedName("authorName")
    private String authorName;
    @SerializedName("color")
    private String color;
    @SerializedName("description")
    private String description;
    @SerializedName("text")
    private String text;
    @SerializedName("imageUrl")
    private String imageUrl;
    @SerializedName("image")
    private String image;
    /**
     * This is a primitive boolean, so it is false whenever neither the JSON nor the builder sets
     * it, while the String fields default to null.
     */
    @SerializedName("onlyImageUrl")
    private boolean onlyImageUrl;
    @SerializedName("tag")
    private String tag;
    @SerializedName("tagColor")
    private String tagColor;
    @SerializedName("thumbUrl")
    private String thumbUrl;
    @SerializedName("title")
    private String title;
    @SerializedName("titleLink")
    private String titleLink;
    @SerializedName("url")
    private String url;
    @SerializedName("lang")
    private String lang;
    @SerializedName("appId")
    private String appId;
    @SerializedName("commandId")
    private String commandId;
    @SerializedName("callbackId")
    private String callbackId;
    /**
     * Gson builds each CommandField and CommandAction from the JSON array, and a missing key
     * leaves the list null, not empty.
     */
    @SerializedName("fields")
    private List<CommandField> fields;
    @SerializedName("actions")
    private List<CommandAction> actions;

    @Override
    public String toString() {
        // Reads through the getters, so the text matches what callers see, and type prints as the
        // enum constant's name or as null when unset.
        return "Attachment(" +
                "type=" + getType() +
                ", authorLink=" + getAuthorLink() +
                ", authorName=" + getAuthorName() +
                ", color=" + getColor() +
                ", description=" + getDescription() +
                ", text=" + getText() +
                ", imageUrl=" + getImageUrl() +
                ", image=" + getImage() +
                ", onlyImageUrl=" + isOnlyImageUrl() +
                ", tag=" + getTag() +
                ", tagColor=" + getTagColor() +
                ", thumbUrl=" + getThumbUrl() +
                ", title=" + getTitle() +
                ", titleLink=" + getTitleLink() +
                ", url=" + getUrl() +
                ", lang=" + getLang() +
                ", appId=" + getAppId() +
                ", commandId=" + getCommandId() +
                ", callbackId=" + getCallbackId() +
                ", fields=" + getFields() +
                ", actions=" + getActions() +
                ")";
    }

    /**
     * Package-private, so outside the package instances come only from builder() or Gson. The
     * parameters are positional and all but type, onlyImageUrl and the two lists are Strings, so a
     * reordering here that is not matched in build() still compiles but puts values into the wrong
     * fields.
     */
    Attachment(Attachment.Type type, String authorLink, String authorName, String color, String description, String text, String imageUrl, String image, boolean onlyImageUrl, String tag, String tagColor, String thumbUrl, String title, String titleLink, String url, String lang, String appId, String commandId, String callbackId, List<CommandField> fields, List<CommandAction> actions) {
        this.type = type;
        this.authorLink = authorLink;
        this.authorName = authorName;
        this.color = color;
        this.description = description;
        this.text = text;
        this.imageUrl = imageUrl;
        this.image = image;
        this.onlyImageUrl = onlyImageUrl;
        this.tag = tag;
        this.tagColor = tagColor;
        this.thumbUrl = thumbUrl;
        this.title = title;
        this.titleLink = titleLink;
        this.url = url;
        this.lang = lang;
        this.appId = appId;
        this.commandId = commandId;
        this.callbackId = callbackId;
        this.fields = fields;
        this.actions = actions;
    }

    /**
     * Each call returns a new builder with every field unset, so separate attachments never share
     * builder state.
     */
    public static Attachment.AttachmentBuilder builder() {
        return new Attachment.AttachmentBuilder();
    }

    public Attachment.Type getType() {
        return this.type;
    }

    public String getAuthorLink() {
        return this.authorLink;
    }

    public String getAuthorName() {
        return this.authorName;
    }

    public String getColor() {
        return this.color;
    }

    public String getDescription() {
        return this.description;
    }

    public String getText() {
        return this.text;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getImage() {
        return this.image;
    }

    public boolean isOnlyImageUrl() {
        return this.onlyImageUrl;
    }

    public String getTag() {
        return this.tag;
    }

    public String getTagColor() {
        return this.tagColor;
    }

    public String getThumbUrl() {
        return this.thumbUrl;
    }

    public String getTitle() {
        return this.title;
    }

    public String getTitleLink() {
        return this.titleLink;
    }

    public String getUrl() {
        return this.url;
    }

    public String getLang() {
        return this.lang;
    }

    public String getAppId() {
        return this.appId;
    }

    public String getCommandId() {
        return this.commandId;
    }

    public String getCallbackId() {
        return this.callbackId;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this attachment.
     */
    public List<CommandField> getFields() {
        return this.fields;
    }

    public List<CommandAction> getActions() {
        return this.actions;
    }

    /**
     * Mirrors every field of Attachment with the same defaults: null for objects and false for
     * onlyImageUrl. Setters overwrite rather than merge, so calling fields(...) twice keeps only
     * the second list, and a setter that is never called leaves its field at the default.
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    public static class AttachmentBuilder {
        private Attachment.Type type;
        private String authorLink;
        private String authorName;
        private String color;
        private String description;
        private String text;
        private String imageUrl;
        private String image;
        private boolean onlyImageUrl;
        private String tag;
        private String tagColor;
        private String thumbUrl;
        private String title;
        private String titleLink;
        private String url;
        private String lang;
        private String appId;
        private String commandId;
        private String callbackId;
        private List<CommandField> fields;
        private List<CommandAction> actions;

        // Package-private, so from other packages builder() is the way to get one.
        AttachmentBuilder() {
        }

        // Each setter stores its argument without checks, null included, and returns this, so
        // calls can chain in any order.
        public Attachment.AttachmentBuilder type(Attachment.Type type) {
            this.type = type;
            return this;
        }

        public Attachment.AttachmentBuilder authorLink(String authorLink) {
            this.authorLink = authorLink;
            return this;
        }

        public Attachment.AttachmentBuilder authorName(String authorName) {
            this.authorName = authorName;
            return this;
        }

        public Attachment.AttachmentBuilder color(String color) {
            this.color = color;
            return this;
        }

        public Attachment.AttachmentBuilder description(String description) {
            this.description = description;
            return this;
        }

        public Attachment.AttachmentBuilder text(String text) {
            this.text = text;
            return this;
        }

        public Attachment.AttachmentBuilder imageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Attachment.AttachmentBuilder image(String image) {
            this.image = image;
            return this;
        }

        public Attachment.AttachmentBuilder onlyImageUrl(boolean onlyImageUrl) {
            this.onlyImageUrl = onlyImageUrl;
            return this;
        }

        public Attachment.AttachmentBuilder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Attachment.AttachmentBuilder tagColor(String tagColor) {
            this.tagColor = tagColor;
            return this;
        }

        public Attachment.AttachmentBuilder thumbUrl(String thumbUrl) {
            this.thumbUrl = thumbUrl;
            return this;
        }

        public Attachment.AttachmentBuilder title(String title) {
            this.title = title;
            return this;
        }

        public Attachment.AttachmentBuilder titleLink(String titleLink) {
            this.titleLink = titleLink;
            return this;
        }

        public Attachment.AttachmentBuilder url(String url) {
            this.url = url;
            return this;
        }

        public Attachment.AttachmentBuilder lang(String lang) {
            this.lang = lang;
            return this;
        }

        public Attachment.AttachmentBuilder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Attachment.AttachmentBuilder commandId(String commandId) {
            this.commandId = commandId;
            return this;
        }

        public Attachment.AttachmentBuilder callbackId(String callbackId) {
            this.callbackId = callbackId;
            return this;
        }

        public Attachment.AttachmentBuilder fields(List<CommandField> fields) {
            this.fields = fields;
            return this;
        }

        public Attachment.AttachmentBuilder actions(List<CommandAction> actions) {
            this.actions = actions;
            return this;
        }

        // Can be called more than once, and each call makes a new Attachment from the current
        // values. The lists are passed by reference, so two attachments built from one builder
        // share the same fields and actions lists.
        public Attachment build() {
            return new Attachment(type, authorLink, authorName, color, description, text, imageUrl, image, onlyImageUrl, tag, tagColor, thumbUrl, title, titleLink, url, lang, appId, commandId, callbackId, fields, actions);
        }

        // Reads the builder's own fields directly, so it shows exactly what build() would receive
        // at this moment.
        public String toString() {
            return "Attachment.AttachmentBuilder(type=" + this.type + ", authorLink=" + this.authorLink + ", authorName=" + this.authorName + ", color=" + this.color + ", description=" + this.description + ", text=" + this.text + ", imageUrl=" + this.imageUrl + ", image=" + this.image + ", onlyImageUrl=" + this.onlyImageUrl + ", tag=" + this.tag + ", tagColor=" + this.tagColor + ", thumbUrl=" + this.thumbUrl + ", title=" + this.title + ", titleLink=" + this.titleLink + ", url=" + this.url + ", lang=" + this.lang + ", appId=" + this.appId + ", commandId=" + this.commandId + ", callbackId=" + this.callbackId + ", fields=" + this.fields + ", actions=" + this.actions + ")";
        }
    }
}
