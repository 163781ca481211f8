/*
 * Converts a notification preference between its stored form, a map of string keys to string
 * values, and typed fields. The map constructor reads the keys "notification", "push" and
 * "newMsgSound", and toStringMap writes them back. toPreference wraps that map in a Preference
 * under the notification category.
 */
package com.dorvitro.messenger.data;

import com.dorvitro.messenger.entity.NotificationType;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

@Data
public class NotificationPreference {

    @Deprecated
    private String notification;

    private NotificationType push;

    private String newMsgSound;

    public NotificationPreference() {
    }

    /**
     * A key that is missing leaves its field null, so an empty map gives an object with all three
     * fields null.
     */
    public NotificationPreference(Map<String, String> preferenceValue) {
        if (preferenceValue.containsKey("notification")) {
            this.notification = preferenceValue.get("notification");
        }

        if (preferenceValue.containsKey("push")) {
            // The push value is parsed by NotificationType.fromString, and the result is whatever
            // that parser returns for the text.
            this.push = NotificationType.fromString(preferenceValue.get("push"));
        }

        if (preferenceValue.containsKey("newMsgSound")) {
            this.newMsgSound = preferenceValue.get("newMsgSound");
        }
    }

    /**
     * All three keys are always written, even when a field is null, so a null push becomes a null
     * value instead of a missing key.
     */
    public Map<String, String> toStringMap() {
        Map<String, String> query = new HashMap<>();
        query.put("notification", notification);
        query.put("push", push != null ? push.toString() : null);
        query.put("newMsgSound", newMsgSound);
        return query;
    }

    public Preference toPreference() {
        Preference preference = new Preference();
        preference.setCategory(PreferenceCategory.Notification.getCategory());
        preference.setValue(this.toStringMap());
        return preference;
    }

}
