/*
 * Analytics events for settings changes, under Category.Setting. The notification actions carry
 * the chosen state in the label: general notifications allow three states and VoIP notifications
 * two. The remaining settings use separate constants with a null label.
 */
package com.dorvitro.messenger.analytics;

public enum EventSetting implements TrackingEvent {
    SettingNotificationOff(Category.Setting, Action.SettingNotification, "끄기"),
    SettingNotificationOn(Category.Setting, Action.SettingNotification, "켜기"),
    SettingNotificationMentionOnly(Category.Setting, Action.SettingNotification, "멘션만"),

    SettingVoipNotificationOff(Category.Setting, Action.SettingVoipNotification, "끄기"),
    SettingVoipNotificationOn(Category.Setting, Action.SettingVoipNotification, "켜기"),

    /**
     * Enabling and disabling news are separate actions instead of labels, so both have a null
     * label.
     */
    SettingEnableDorvitroNews(Category.Setting, Action.SettingEnableDorvitroNews, null),
    SettingDisableDorvitroNews(Category.Setting, Action.SettingDisableDorvitroNews, null),

    SettingChangeSound(Category.Setting, Action.SettingChangeSound, null),

    SettingChangeLanguage(Category.Setting, Action.SettingChangeLanguage, null),
    ;
    private final Category category;
    private final Action action;
    private final String label;

    EventSetting(Category category, Action action, String label) {
        this.category = category;
        this.action = action;
        this.label = label;
    }

    @Override
    public String getCategory() {
        return category.toString();
    }

    @Override
    public String getAction() {
        return action.toString();
    }

    /**
     * Null only for the last four constants.
     */
    @Override
    public String getLabel() {
        return label;
    }
}
