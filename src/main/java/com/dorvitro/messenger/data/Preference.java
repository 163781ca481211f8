/*
 * Holds one preference entry as a category string and a map of string values. Each typed getter
 * wraps that same map in a new view object.
 */
package com.dorvitro.messenger.data;

import java.util.Map;

import lombok.Data;

@Data
public class Preference {

    public static final String CATEGORY_NOTIFICATION = "notification";

    public static final String KEY_VALUE = "value";

    public static final String KEY_CATEGORY = "category";

    public static final String NOTIFICATION_TYPE_KEY = "push";

    private String category;
    private Map<String, String> value;

    /**
     * Each call builds a new wrapper, so edits to the returned object stay out of this map until
     * it is turned back into a Preference.
     */
    public NotificationPreference getNotificationPreference() {
        return new NotificationPreference(value);
    }

    public LanguagePreference getLanguagePreference() {
        return new LanguagePreference(value);
    }

    public VoipPreference getVoipPreference() {
        return new VoipPreference(value);
    }
}
