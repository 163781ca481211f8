/*
 * Gson maps the JSON channelId key into this Lombok @Data holder, which also gets setters, equals
 * and toString.
 */
package com.dorvitro.messenger.data.api.response;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class ResponseCopyChannel {
    @SerializedName("channelId")
    public String channelId;
}
