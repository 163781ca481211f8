/*
 * Holds a language code and converts it to and from a string map and a Preference in the Language
 * category.
 */
package com.dorvitro.messenger.data;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

@Data
public class LanguagePreference {
    public static final String KEY_LANG = "lang";
    String lang;

    public LanguagePreference() {
    }

    /**
     * Casts the raw value, so a non-String value throws ClassCastException.
     */
    public LanguagePreference(Object value) {
        this.lang = (String) value;
    }

    /**
     * If the key is absent, lang stays null.
     */
    public LanguagePreference(Map<String, String> stringMap) {
        if (stringMap.containsKey(KEY_LANG)) {
            lang = stringMap.get(KEY_LANG);
        }
    }

    public Map<String, String> toStringMap() {
        Map<String, String> values = new HashMap<>();
        // Stores the key even when lang is null.
        values.put(KEY_LANG, lang);
        return values;
    }

    public Preference toPreference() {
        Preference preference = new Preference();
        preference.setCategory(PreferenceCategory.Language.getCategory());
        preference.setValue(toStringMap());
        return preference;
    }
}
