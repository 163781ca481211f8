/*
 * Profile of the signed-in member, read from JSON. Some JSON keys map to fields with different
 * names, such as id to memberId and defaultOrganizationId to organizationId. organizationName is
 * filled in after parsing, from the referenced organizations.
 */
package com.dorvitro.api.response;

import com.google.gson.annotations.SerializedName;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Getter;

@Data
public class ResponseMe {
    @SerializedName("id")
    private String memberId;

    @SerializedName("name")
    private String name;

    @SerializedName("emailAddress")
    private String emailAddress;

    @SerializedName("tenantId")
    private String tenantId;

    @SerializedName("tenantMemberRole")
    private String memberRole;

    @SerializedName("defaultOrganizationId")
    private String organizationId;

    @SerializedName("enableNewFeature")
    private boolean enableNewFeature;

    @SerializedName("userCode")
    private String userCode;

    @Getter(AccessLevel.NONE)
    @SerializedName("profileImage")
    private ProfileImage profileImage;

    private String organizationName;

    private String nickname;

    /**
     * Returns an empty string when no profile image was sent, but null if the image had no url.
     */
    public String getProfileUrl() {
        return profileImage != null ? profileImage.url : "";
    }

    public static class ProfileImage {
        @SerializedName("url")
        private String url;
    }
}
