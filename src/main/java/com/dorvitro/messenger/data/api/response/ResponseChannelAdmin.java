/*
 * Gson-mapped record with public fields holding a channel id, an admin-only flag and a list of
 * admin ids.
 */
package com.dorvitro.messenger.data.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseChannelAdmin {
    @SerializedName("channelId")
    public String channelId;

    @SerializedName("adminOnly")
    public boolean adminOnly;

    @SerializedName("adminIds")
    public List<String> adminIds;
}
