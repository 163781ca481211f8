/*
 * Tenant summary holding an id, a name, an expiry string and a conversion notice flag.
 */
package com.dorvitro.common.data.model.response.tenantsetting;

import com.google.gson.annotations.SerializedName;

public class ResponseTenants {
    /**
     * Gson fills this field from tenantId, or from id when the payload uses that key instead.
     */
    @SerializedName(value = "tenantId", alternate = "id")
    private String tenantId;

    @SerializedName("name")
    private String tenantName;

    /**
     * Kept as the raw string; nothing here parses it or converts it to a time.
     */
    @SerializedName("secondExpiredAt")
    private String secondExpiredAt;

    @SerializedName("conversionNoticeFlag")
    private boolean conversionNoticeFlag;

    public String getTenantName() {
        return tenantName;
    }
    public String getTenantId() {
        return tenantId;
    }

    public String getSecondExpiredAt() {
        return secondExpiredAt;
    }

    public boolean isConversionNoticeFlag() {
        return conversionNoticeFlag;
    }
}
