/*
 * Parses a nested JSON object of the form value.use into a boolean flag.
 */
package com.dorvitro.messenger.data.api.response;

import com.google.gson.annotations.SerializedName;

public class ResponseUseOrganization {

    /**
     * This is null when the value key is missing, so getValue().isUse() would then throw.
     */
    @SerializedName("value")
    private Value value;

    public Value getValue() {
        return value;
    }

    public static class Value {
        private boolean use;

        public boolean isUse() {
            return use;
        }
    }
}
