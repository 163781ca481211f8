/*
 * Gson-mapped envelope whose header reports success, a numeric result code and a message; the
 * other DM response classes extend it and add their own result field.
 */
package com.dorvitro.messenger.data.api.response;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public class DMBaseResponse {

    @SerializedName("header")
    private Header header;

    @ToString
    public static class Header {
        @SerializedName("isSuccessful")
        public boolean isSuccessful;

        @SerializedName("resultCode")
        public int resultCode;

        @SerializedName("resultMessage")
        public String resultMessage;
    }
}
