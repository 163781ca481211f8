/*
 * Converts channel member roles between their server strings and ChannelMemberRole, in both
 * directions.
 */
package com.dorvitro.messenger.data.member;

import com.dorvitro.messenger.entity.ChannelMemberRole;

public class MessengerMemberMapper {

    private static final String CHANNEL_MEMBER_ROLE_CREATOR = "creator";
    private static final String CHANNEL_MEMBER_ROLE_ADMIN = "admin";
    private static final String CHANNEL_MEMBER_ROLE_MEMBER = "member";
    private static final String CHANNEL_MEMBER_ROLE_CREATOR_NUMBER = "1";
    private static final String CHANNEL_MEMBER_ROLE_ADMIN_NUMBER = "3";

    /**
     * Accepts either the name or the numeric code: "creator" or "1" gives CREATOR, and "admin" or
     * "3" gives ADMIN. Anything else, including null, falls back to MEMBER.
     */
    public static ChannelMemberRole getChannelMemberRole(String role) {
        if (CHANNEL_MEMBER_ROLE_CREATOR.equals(role) || CHANNEL_MEMBER_ROLE_CREATOR_NUMBER.equals(role)) {
            return ChannelMemberRole.CREATOR;
        } else if (CHANNEL_MEMBER_ROLE_ADMIN.equals(role) || CHANNEL_MEMBER_ROLE_ADMIN_NUMBER.equals(role)) {
            return ChannelMemberRole.ADMIN;
        } else {
            return ChannelMemberRole.MEMBER;
        }
    }

    /**
     * Always returns the name form and never the numeric code, so "1" converts to CREATOR and back
     * to "creator". A null role gives "member".
     */
    public static String getRoleString(ChannelMemberRole role) {
        if (role == ChannelMemberRole.ADMIN) {
            return CHANNEL_MEMBER_ROLE_ADMIN;
        } else if (role == ChannelMemberRole.CREATOR) {
            return CHANNEL_MEMBER_ROLE_CREATOR;
        } else {
            return CHANNEL_MEMBER_ROLE_MEMBER;
        }
    }
}
