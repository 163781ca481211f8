/*
 * Lists member roles, each with the wire name Gson uses in JSON and an identical roleName for
 * string lookups.
 */
package com.dorvitro.entity;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum MemberRole {
    @SerializedName("owner")
    OWNER("owner"),
    @SerializedName("admin")
    ADMIN("admin"),
    @SerializedName("member")
    MEMBER("member"),
    @SerializedName("subMember")
    SUB_MEMBER("subMember"),
    @SerializedName("guest")
    GEUST("guest"),
    @SerializedName("leaver")
    LEAVER("leaver"),
    @SerializedName("bot")
    BOT("bot"),
    @SerializedName("dummy")
    DUMMY("dummy");

    private final String roleName;

    /**
     * Matches case-insensitively, so "Admin" gives ADMIN. A null or unknown name matches nothing
     * and falls back to GEUST.
     */
    public static MemberRole findByName(String name) {
        for (MemberRole role : MemberRole.values()) {
            if (role.roleName.equalsIgnoreCase(name)) {
                return role;
            }
        }
        return GEUST;
    }

    /**
     * A null role yields false.
     */
    public static boolean isLeaver(MemberRole memberRole) {
        return LEAVER.equals(memberRole);
    }
}
