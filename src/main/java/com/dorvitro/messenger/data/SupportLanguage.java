/*
 * Gson model for one supported language entry. Lombok @Data adds setters, equals and hashCode over
 * both fields.
 */
package com.dorvitro.messenger.data;

import com.google.gson.annotations.SerializedName;

import lombok.Data;
import lombok.Getter;
import lombok.ToString;

@Getter @Data @ToString
public class SupportLanguage {
    @SerializedName("language")
    private String language;

    @SerializedName("iso8391Code")
    private String iso8391Code;
}
