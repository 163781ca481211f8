/*
 * Presence states read by Gson, where AUTO_ACTIVE and AUTO_AWAY fold into ACTIVE and AWAY. Any
 * constant serves as a Comparator, ranking states by declaration order.
 */
package com.dorvitro.messenger.entity;

import com.google.gson.annotations.SerializedName;

import java.util.Comparator;

public enum  MemberStatus implements Comparator {
    @SerializedName(value = "ACTIVE", alternate = "AUTO_ACTIVE") ACTIVE,
    @SerializedName("BUSY") BUSY,
    @SerializedName(value = "AWAY", alternate = "AUTO_AWAY") AWAY,
    @SerializedName("OFFLINE") OFFLINE,
    UNKNOWN;

    @Override
    public int compare(Object left, Object right) {
        // Two nulls are equal, and a non-status argument on either side sorts before any status.
        if(left == null && right == null) return 0;
        if(!(right instanceof MemberStatus)) return 1;
        if(!(left instanceof MemberStatus)) return -1;

        // UNKNOWN sorts like OFFLINE
        MemberStatus leftStatus = left == MemberStatus.UNKNOWN ? OFFLINE : (MemberStatus) left;
        MemberStatus rightStatus = right == MemberStatus.UNKNOWN ? OFFLINE : (MemberStatus) right;

        // This gives ACTIVE < BUSY < AWAY < OFFLINE, with UNKNOWN tying OFFLINE.
        return Integer.compare(leftStatus.ordinal(), rightStatus.ordinal());
    }
}
