/*
 * Envelope whose result is a ResponseTenantMetering, read through a hand-written getter instead of
 * a Lombok one.
 */
package com.dorvitro.messenger.data.api.response;

import com.google.gson.annotations.SerializedName;

public class DMTenantMeteringResponse extends DMBaseResponse {

    @SerializedName("result")
    protected ResponseTenantMetering result;

    public ResponseTenantMetering getResult() {
        return result;
    }
}
