/*
 * Gives each preference category the string that is stored in Preference.category, so Language
 * maps to "lang".
 */
package com.dorvitro.messenger.data;

public enum PreferenceCategory {
    Notification("notification"),

    Language("lang"),

    VOIP("voip");

    private String category;

    public String getCategory() {
        return category;
    }

    PreferenceCategory(String category) {
        this.category = category;
    }
}
