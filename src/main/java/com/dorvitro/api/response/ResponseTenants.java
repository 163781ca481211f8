/*
 * Carries one tenant's id, name, expiry string and conversion notice flag read from JSON; the id
 * is accepted under either tenantId or id, and the expiry is kept unparsed.
 */
package com.dorvitro.api.response;

import com.google.gson.annotations.SerializedName;

public class ResponseTenants {

    @SerializedName(value = "tenantId", alternate = "id")
    private String tenantId;

    @SerializedName("name")
    private String tenantName;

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
