/*
 * Maps a JSON setting whose value object holds a conferencing object with a use flag, and reduces
 * that nesting to one boolean.
 */
package com.dorvitro.common.data.model.response.tenantsetting;

import com.google.gson.annotations.SerializedName;

public class ResponseCalendarConferencingSetting {

    @SerializedName("value")
    private Value setting;

    /**
     * Returns false when either the value object or the conferencing object is absent, so a
     * missing setting reads as disabled instead of throwing.
     */
    public boolean isConferencingEnabled() {
        if (setting == null || setting.conferencing == null)  {
            return false;
        }

        return setting.conferencing.use;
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
