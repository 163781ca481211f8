/*
 * Wraps storage metering inside a tenant JSON object. The nested ResponseTenant repeats the four
 * fields of ResponseMetering but is a separate type.
 */
package com.dorvitro.messenger.data.api.response;

import com.google.gson.annotations.SerializedName;

import lombok.ToString;

@ToString
public class ResponseTenantMetering {

    /**
     * This is null when the tenant key is missing, so check it before reading the usage fields.
     */
    @SerializedName("tenant")
    public ResponseTenant responseTenant;

    public static class ResponseTenant {
        @SerializedName("usageBytes")
        public long usageBytes;
        @SerializedName("limitBytes")
        public long limitBytes;
        @SerializedName("almostOver")
        public boolean almostOver;
        @SerializedName("over")
        public boolean over;
    }
}
