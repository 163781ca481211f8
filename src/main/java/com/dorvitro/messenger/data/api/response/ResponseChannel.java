/*
 * Gson-mapped channel record with Lombok setters on every field and per-field getters. Preferences
 * arrive as a list of category entries; getNotificationPreference and getLanguagePreference pick
 * the notification or lang entry by category and wrap its value map, falling back to an empty map
 * when none matches. The translate flag is stored as an int and also read as a boolean.
 */
package com.dorvitro.messenger.data.api.response;

import com.dorvitro.messenger.data.LanguagePreference;
import com.dorvitro.messenger.data.NotificationPreference;
import com.dorvitro.messenger.data.Preference;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@Setter
public class ResponseChannel {
    @SerializedName("channelId")
    @Getter
    private String channelId;

    @SerializedName("type")
    @Getter
    private String type;

    @SerializedName("updatedAt")
    @Getter
    private long updatedAt;

    @SerializedName("flag")
    @Getter
    private String flag;

    @SerializedName("opponentId")
    @Getter
    private String opponentId;

    @SerializedName("title")
    @Getter
    private String title;

    @SerializedName("description")
    @Getter
    private String description;

    @SerializedName("members")
    @Getter
    private List<String> members;

    @SerializedName("preferences")
    @Getter
    private List<Preference> preferences;

    @SerializedName("colorCode")
    @Getter
    private String colorCode;

    @SerializedName("image")
    @Getter
    private Image image;

    @SerializedName("startSeq")
    @Getter
    private long startSeq;

    @SerializedName("seq")
    @Getter
    private long seq;

    @SerializedName("readSeq")
    @Getter
    private long readSeq;

    @SerializedName("unreadCount")
    @Getter
    private int unreadCount;

    @SerializedName("mentionCount")
    @Getter
    private int mentionCount;

    @SerializedName("displayed")
    @Getter
    private boolean displayed;

    /**
     * Read by isTranslationEnabled, where only the value 1 counts as enabled, so 0, 2 or -1 all
     * read false; the Lombok getter still returns the raw int.
     */
    @SerializedName("translate")
    @Getter
    private int translationEnabled;

    @Getter
    @SerializedName("management")
    private ResponseChannelAdmin management;

    public NotificationPreference getNotificationPreference() {
        return new NotificationPreference(getPreference("notification"));
    }

    public LanguagePreference getLanguagePreference() {
        return new LanguagePreference(getPreference("lang"));
    }

    /**
     * Returns the value map of the first preference whose category matches, and an immutable empty
     * map when none does; a null preferences list throws a NullPointerException.
     */
    private Map<String, String> getPreference(String category) {
        for (Preference preference : preferences) {
            // Calling equals on the constant argument means an entry with a null category is
            // skipped rather than throwing.
            if (category.equals(preference.getCategory())) {
                return preference.getValue();
            }
        }
        return Collections.emptyMap();
    }

    public boolean isTranslationEnabled() {
        return 1 == translationEnabled;
    }

    @Getter
    @ToString
    public class Image {
        @SerializedName("original")
        private String original;

        @SerializedName("thumbnail")
        private String thumbnail;
    }
}
