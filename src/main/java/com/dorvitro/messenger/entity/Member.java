/*
 * Holds one messenger member as parsed from JSON by Gson, with each field bound to its key through
 * @SerializedName and Lombok supplying accessors, equals, hashCode and toString. The hand-written
 * getters make some reads null-safe: the nickname reads as empty, the status falls back to
 * UNKNOWN, and the profile image is exposed only as its URL string. The remaining methods derive
 * values from the raw fields: a display name, role checks, keyword search and identity by id.
 */
package com.dorvitro.messenger.entity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvitro.entity.MemberRole;
import com.dorvitro.entity.Vacation;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
@Setter
@Getter
public class Member {

    @Getter
    @SerializedName("corporate")
    private String corporate;

    @Getter
    @SerializedName("department")
    private String department;

    @Getter
    @SerializedName(value = "emailAddress")
    private String emailAddress;

    @Getter
    @SerializedName("id")
    private String id;

    @Getter
    @SerializedName("name")
    private String name;

    @Getter
    @SerializedName("englishName")
    private String englishName;

    @Getter
    @SerializedName("nickname")
    private String nickname;

    @Getter
    @SerializedName("officeHours")
    private com.dorvitro.entity.Member.OfficeHours officeHours;

    @Getter
    @SerializedName("phone")
    private String phone;

    @Getter
    @SerializedName("position")
    private String position;

    @Getter
    @SerializedName("rank")
    private String rank;

    @SerializedName("profileImage")
    private com.dorvitro.entity.Member.ProfileImage profileImage;

    @Getter
    @SerializedName("tel")
    private String tel;

    /**
     * JSON null, or a status string matching no constant, can leave this null after parsing, so
     * getStatus re-applies the default.
     */
    @Getter
    @SerializedName("status")
    private MemberStatus status = MemberStatus.UNKNOWN;

    @Getter
    @SerializedName(value = "vacation")
    private Vacation vacation;

    @Getter
    @SerializedName("tenantMemberRole")
    private MemberRole memberRole;

    @Getter
    @SerializedName("userCode")
    private String userCode;

    @Getter
    @SerializedName("additional")
    private Additional additional;

    /**
     * Joins the raw fields, not getNickname: "Kim" and "Jay" give "Kim [Jay]", a nickname alone
     * gives " [Jay]" with a leading space, and neither gives "".
     */
    public String getNameWithNickname() {
        StringBuilder builder  = new StringBuilder();
        if(name != null && !name.isEmpty())
            builder.append(name);
        if(nickname != null && !nickname.isEmpty())
            builder.append(" [").append(nickname).append("]");
        return builder.toString();
    }

    /**
     * Returns the nested object's URL rather than the object, or null when no image was parsed or
     * set.
     */
    public String getProfileImage() {
        return profileImage != null ? profileImage.getUrl() : null;
    }

    /**
     * Always wraps the string in a new ProfileImage, replacing any previous one, even when the
     * string is null.
     */
    public void setProfileImage(String profile) {
        profileImage = new com.dorvitro.entity.Member.ProfileImage(profile);
    }

    @NonNull
    public String getNickname() {
        return nickname == null ? "" : nickname;
    }

    @NonNull
    public MemberStatus getStatus() {
        return status == null ? MemberStatus.UNKNOWN : status;
    }

    /**
     * A member with no role is treated as not having left.
     */
    public boolean isLeaver() {
        if (memberRole == null) {
            return false;
        }
        return memberRole.equals(MemberRole.LEAVER);
    }

    public boolean isBot() {
        if(memberRole == null) return false;

        return memberRole.equals(MemberRole.BOT);
    }

    public static class Additional {
        @Getter
        List<DepartmentMember> departmentMemberList;
    }

    public static class DepartmentMember {
        @Getter
        @SerializedName("departmentId")
        private long departmentId;

        @Getter
        @SerializedName("primaryFlag")
        private boolean primaryFlag;

        @Getter
        @SerializedName("id")
        private String id;

        @Getter
        @SerializedName("positionId")
        private long positionId;
    }

    /**
     * Matching is a case-sensitive substring test over name, nickname, department and position
     * only, stopping at the first hit. Email and English name are not searched. An empty keyword
     * matches any member that has at least one of those four fields set.
     */
    public boolean isMatchedUpWith(@Nullable String keyword) {
        if (keyword == null) {
            return false;
        }

        return containsWhenSourceNotNull(name, keyword)
                || containsWhenSourceNotNull(nickname, keyword)
                || containsWhenSourceNotNull(department, keyword)
                || containsWhenSourceNotNull(position, keyword);
    }

    private boolean containsWhenSourceNotNull(@Nullable String source, @NonNull String target) {
        return source != null && source.contains(target);
    }

    /**
     * Compares ids only, unlike the generated equals, which compares every field. A missing id on
     * either side gives false, so a member without an id is not the same even as itself.
     */
    public boolean isSame(Member member) {
        if (member == null || member.getId() == null || id == null) return false;
        return member.getId().equals(id);
    }
}
