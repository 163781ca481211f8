/*
 * Lombok @Data record of whether mail is enabled and which email title to use.
 */
package com.dorvitro.messenger.data.api.response;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class ResponseChannelMail {
    @SerializedName("enabled")
    private boolean enabled;

    @SerializedName("emailTitle")
    private String emailTitle;
}
