/*
 * Holds one flag that Gson writes under the JSON key adminOnly. The constructor sets it once.
 */
package com.dorvitro.messenger.data.api.request;

import com.google.gson.annotations.SerializedName;

public class RequestChannelAdminMode {
    @SerializedName(value = "adminOnly")
    private boolean adminOnly;

    public RequestChannelAdminMode(boolean adminOnly) {
        this.adminOnly = adminOnly;
    }
}
