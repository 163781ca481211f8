/*
 * Holds a messenger settings payload read by Gson: a top-level "value" object with a type tag, a
 * name, and limits on files, images and message deletion. Lombok @Data gives both classes
 * accessors, equals, hashCode and toString.
 */
package com.dorvitro.api.response;

import com.google.gson.annotations.SerializedName;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class ResponseMessengerSetting {
    @SerializedName("value")
    public Value value;

    @Data
    public static class Value {
        @SerializedName("@type")
        public String type;

        @SerializedName("name")
        public String name;

        /**
         * These are primitives, so a missing key leaves 0 or false, which looks the same as an
         * explicit zero or false.
         */
        @SerializedName("fileSizeLimit")
        public long fileSizeLimit;

        @SerializedName("fileRetentionPeriodDays")
        public int fileRetentionPeriodDays;

        @SerializedName("imageRetentionPeriodDays")
        public int imageRetentionPeriodDays;

        @SerializedName("canDeleteMessage")
        public boolean canDeleteMessage;

        @SerializedName("messageDeletablePeriodMinutes")
        public int messageDeletablePeriodMinutes;

    }
}
