/*
 * Reduces a JSON setting with a value.enabled flag to one boolean.
 */
package com.dorvitro.common.data.model.response.tenantsetting;

import com.google.gson.annotations.SerializedName;

public class ResponseTranslatorSetting {
    @SerializedName("value")
    private Value translatorSetting;

    /**
     * A missing value object counts as disabled rather than throwing.
     */
    public boolean isTranslatorEnabled() {
        return translatorSetting != null && translatorSetting.enabled;
    }

    public static class Value {
        @SerializedName("enabled")
        private boolean enabled;
    }
}
