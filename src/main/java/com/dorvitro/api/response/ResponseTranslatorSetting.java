/*
 * Reports whether the translator is enabled, answering false when the value object is missing from
 * the response.
 */
package com.dorvitro.api.response;

import com.google.gson.annotations.SerializedName;

public class ResponseTranslatorSetting {

    @SerializedName("value")
    private Value translatorSetting;

    public boolean isTranslatorEnabled() {
        return translatorSetting != null && translatorSetting.enabled;
    }

    public static class Value{
        @SerializedName("enabled")
        private boolean enabled;
    }
}
