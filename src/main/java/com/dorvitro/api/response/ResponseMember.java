/*
 * Describes a member record read from JSON by Gson, with each field bound to its JSON key through
 * @SerializedName. Nested types hold office hours, the profile image and, under "additional", a
 * list of department memberships. Lombok generates getters for the outer class and a builder.
 * getProfileUrl is the only method with logic: it turns a missing profile image into an empty
 * string.
 */
package com.dorvitro.api.response;

import com.dorvitro.entity.Vacation;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@Builder
public class ResponseMember {
    @SerializedName("defaultOrganizationId")
    private String defaultOrganizationId;

    @SerializedName("department")
    private String department;

    @SerializedName("emailAddress")
    private String emailAddress;

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("englishName")
    private String englishName;

    @SerializedName("nickname")
    private String nickname;

    /**
     * This is null when the JSON has no "officeHours" object, and the same holds for the other
     * object-typed fields.
     */
    @SerializedName("officeHours")
    private OfficeHours officeHours;

    @SerializedName("phone")
    private String phone;

    @SerializedName("position")
    private String position;

    @SerializedName("rank")
    private String rank;

    @SerializedName("profileImage")
    private ProfileImage profileImage;

    @SerializedName("tel")
    private String tel;

    @SerializedName("tenantMemberRole")
    private String tenantMemberRole;

    @SerializedName("locale")
    private String locale;

    @SerializedName("vacation")
    private Vacation vacation;

    @SerializedName("corporate")
    private String corporate;

    @SerializedName("additional")
    private Additional additional;

    @Getter
    @EqualsAndHashCode
    @ToString
    public static class OfficeHours {
        @SerializedName("begin")
        private String begin;

        @SerializedName("end")
        private String end;
    }

    /**
     * Code outside this package can't call the constructor directly, so it gets instances through
     * deserialization or from code in this package.
     */
    @Getter
    @EqualsAndHashCode
    @ToString
    @AllArgsConstructor(access = AccessLevel.PACKAGE)
    public static class ProfileImage {
        @SerializedName("url")
        private String url;
    }

    public static class Department {
        private boolean primaryFlag;
        private String name;

        public boolean isPrimaryFlag() {
            return primaryFlag;
        }

        public String getName() {
            return name;
        }
    }

    public static class Position {
        private boolean primaryFlag;
        private String name;

        public boolean isPrimaryFlag() {
            return primaryFlag;
        }

        public String getName() {
            return name;
        }
    }

    public static class DepartmentMember {
        @SerializedName("departmentId")
        private String departmentId;

        /**
         * This is a primitive, so a missing "primaryFlag" key leaves it false, and "not primary"
         * can't be told apart from "not sent".
         */
        @SerializedName("primaryFlag")
        private boolean primaryFlag;

        @SerializedName("id")
        private String id;

        @SerializedName("positionId")
        private String positionId;

        public String getDepartmentId() {
            return departmentId;
        }

        public boolean isPrimaryFlag() {
            return primaryFlag;
        }

        public String getId() {
            return id;
        }

        public String getPositionId() {
            return positionId;
        }
    }

    @Getter
    public static class Additional {
        /**
         * The field has no access modifier and is read through the Lombok getter. It stays null
         * when the "additional" object carries no list.
         */
        List<DepartmentMember> departmentMemberList;
    }

    /**
     * Returns the image URL when a profile image was present, and otherwise "". For example,
     * {"profileImage":{"url":X}} gives X, and JSON with no profileImage gives "". A profileImage
     * object without "url" still returns null, so callers that need a non-null string must handle
     * that.
     */
    public String getProfileUrl() {
        if (profileImage != null) {
            return profileImage.getUrl();
        } else {
            return "";
        }
    }
}
