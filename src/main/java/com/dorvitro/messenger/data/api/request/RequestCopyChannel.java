/*
 * Carries one boolean that Gson writes under the JSON key token.
 */
package com.dorvitro.messenger.data.api.request;

import com.google.gson.annotations.SerializedName;

public class RequestCopyChannel{
    @SerializedName(value = "token")
    private boolean token;

    public RequestCopyChannel(boolean token){
        this.token = token;
    }
}
