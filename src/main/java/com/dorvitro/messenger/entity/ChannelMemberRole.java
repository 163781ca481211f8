/*
 * Enumerates the roles a channel member can hold and counts how many roles in a list belong to a
 * target set.
 */
package com.dorvitro.messenger.entity;

import java.util.List;
import java.util.Set;

public enum ChannelMemberRole {
    CREATOR,
    MEMBER,
    ADMIN;

    /**
     * Duplicates each count, so [ADMIN, MEMBER, ADMIN] with {ADMIN} gives 2; an empty list gives
     * 0.
     */
    public static int getCountOfRole(List<ChannelMemberRole> list, Set<ChannelMemberRole> targetRoleSet) {
        int count = 0;

        for (ChannelMemberRole role : list) {
            if (targetRoleSet.contains(role)) {
                count++;
            }
        }

        return count;
    }
}
