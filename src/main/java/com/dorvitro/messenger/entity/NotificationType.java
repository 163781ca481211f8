/*
 * Notification levels, read by Gson from lowercase JSON values or parsed from strings through
 * fromString.
 */
package com.dorvitro.messenger.entity;

import com.google.gson.annotations.SerializedName;

public enum NotificationType {
    @SerializedName("loud")
    LOUD,
    @SerializedName("never")
    NEVER,
    @SerializedName("mentioned")
    MENTIONED;

    /**
     * Matches constant names ignoring case, so "Mentioned" gives MENTIONED, while null or
     * unmatched input falls back to LOUD.
     */
    public static NotificationType fromString(String type) {
        for(NotificationType item : NotificationType.values()) {
            if (item.name().equalsIgnoreCase(type)) {
                return item;
            }
        }

        return NotificationType.LOUD;
    }
}
