/*
 * Envelope whose result is a ResponseMetering, exposed through a hand-written getter instead of a
 * Lombok one.
 */
package com.dorvitro.messenger.data.api.response;

import com.google.gson.annotations.SerializedName;

public class DMMeteringResponse extends DMBaseResponse {

    @SerializedName("result")
    protected ResponseMetering result;

    public ResponseMetering getResult() {
        return result;
    }
}
