/*
 * Holds a member's profile data, assembled by a Lombok builder and read through generated getters,
 * with no setters. Equality, hash code and toString span every field, including the nested
 * ProfileImage and OfficeHours, which compare by value too.
 */
package com.dorvitro.entity;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Builder
@Getter
@ToString
@EqualsAndHashCode
public class Member {
    private String corporate;
    private String defaultOrganizationId;
    private String department;
    private String emailAddress;
    private String id;
    private String name;
    private String englishName;
    private String nickname;
    private OfficeHours officeHours;
    private String phone;
    private String position;
    private String rank;
    private ProfileImage profileImage;
    private String tel;
    private MemberRole tenantMemberRole;
    private String locale;
    private Vacation vacation;
    private String userCode;
    private Map<String, String> additionalDepartmentToPosition;

    @Getter
    @ToString
    @EqualsAndHashCode
    @AllArgsConstructor
    public static class ProfileImage {
        private String url;
    }

    @Getter
    @ToString
    @EqualsAndHashCode
    @AllArgsConstructor
    public static class OfficeHours {
        private String begin;
        private String end;
    }

    /**
     * Returns an empty string when no profile image is set, but an image whose url is null still
     * yields null.
     */
    public String getProfileUrl() {
        return this.profileImage != null ? this.profileImage.getUrl() : "";
    }
}
