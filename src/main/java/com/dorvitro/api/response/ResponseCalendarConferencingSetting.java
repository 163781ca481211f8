/*
 * Reads the nested flag value.conferencing.use. isConferencingEnabled treats a missing value or a
 * missing conferencing object as disabled, so it returns true only when the flag itself is set.
 */
package com.dorvitro.api.response;

import com.google.gson.annotations.SerializedName;

public class ResponseCalendarConferencingSetting {

    @SerializedName("value")
    private Value setting;

    public boolean isConferencingEnabled() {
        return setting != null
                && setting.conferencing != null
                && setting.conferencing.use;
    }

    public static class Value {
        @SerializedName("conferencing")
        private Conferencing conferencing;
    }

    public static class Conferencing {
        @SerializedName("use")
        private boolean use;
    }
}
