/*
 * Holds the metadata of one uploaded file, with each field bound to its JSON key by Gson's
 * @SerializedName. No constructor is declared, so a field the JSON leaves out keeps its Java
 * default: null, 0 or false. The getters only return the fields. toString reads through those
 * getters to print every field in declaration order.
 */
package com.dorvitro.messenger.entity;

import com.google.gson.annotations.SerializedName;

public class AttachFile {
    @SerializedName("channelId")
    public String channelId;
    @SerializedName("createdAt")
    public long createdAt;
    @SerializedName("forbiddenExtensionFlag")
    private boolean isForbiddenExtension;
    @SerializedName("expireAt")
    public long expireAt;
    @SerializedName("fileName")
    public String fileName;
    @SerializedName("fileSize")
    public long fileSize;
    @SerializedName("id")
    public String id;
    @SerializedName("imageExifRotation")
    public int imageExifRotation;
    @SerializedName("memberId")
    public String memberId;
    @SerializedName("mimeType")
    public String mimeType;
    @SerializedName("orgId")
    public String orgId;
    @SerializedName("publicYn")
    public int publicYn;
    @SerializedName("thumb")
    public boolean thumb;
    /**
     * The key thumbsJson fills a nested Thumbnail object, which stays null when the key is absent.
     */
    @SerializedName("thumbsJson")
    public Thumbnail thumbnail;
    @SerializedName("title")
    public String title;
    @SerializedName("updatedAt")
    public long updatedAt;

    @Override
    public String toString() {
        // The thumbnail is printed through its own toString, so that part of the output follows
        // Thumbnail's format, and any unset object field prints as null.
        return "AttachFile(" +
                "channelId=" + getChannelId() +
                ", createdAt=" + getCreatedAt() +
                ", isForbiddenExtension=" + isForbiddenExtension() +
                ", expireAt=" + getExpireAt() +
                ", fileName=" + getFileName() +
                ", fileSize=" + getFileSize() +
                ", id=" + getId() +
                ", imageExifRotation=" + getImageExifRotation() +
                ", memberId=" + getMemberId() +
                ", mimeType=" + getMimeType() +
                ", orgId=" + getOrgId() +
                ", publicYn=" + getPublicYn() +
                ", thumb=" + isThumb() +
                ", thumbnail=" + getThumbnail() +
                ", title=" + getTitle() +
                ", updatedAt=" + getUpdatedAt() +
                ")";
    }

    public String getChannelId() {
        return this.channelId;
    }

    public long getCreatedAt() {
        return this.createdAt;
    }

    public boolean isForbiddenExtension() {
        return this.isForbiddenExtension;
    }

    public long getExpireAt() {
        return this.expireAt;
    }

    public String getFileName() {
        return this.fileName;
    }

    public long getFileSize() {
        return this.fileSize;
    }

    public String getId() {
        return this.id;
    }

    public int getImageExifRotation() {
        return this.imageExifRotation;
    }

    public String getMemberId() {
        return this.memberId;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public String getOrgId() {
        return this.orgId;
    }

    public int getPublicYn() {
        return this.publicYn;
    }

    public boolean isThumb() {
        return this.thumb;
    }

    public Thumbnail getThumbnail() {
        return this.thumbnail;
    }

    public String getTitle() {
        return this.title;
    }

    public long getUpdatedAt() {
        return this.updatedAt;
    }
}
