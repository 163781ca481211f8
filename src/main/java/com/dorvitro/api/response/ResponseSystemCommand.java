/*
 * Holds the system-command settings read from a value object, with Lombok generating accessors;
 * keys absent from the JSON leave their flags false.
 */
package com.dorvitro.api.response;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class ResponseSystemCommand {
    @SerializedName("value")
    private Value systemCommandSetting;

    @Data
    public static class Value {
        @SerializedName("enabled")
        private boolean enabled;

        @SerializedName("firstCome")
        private boolean firstCome;

        @SerializedName("roundee")
        private boolean roundee;

        @SerializedName("scrum")
        private boolean scrum;

        @SerializedName("vote")
        private boolean vote;
    }
}
