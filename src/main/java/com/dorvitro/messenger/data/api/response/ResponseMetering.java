/*
 * Storage usage parsed by Gson: byte counts for usage and limit, plus almostOver and over flags.
 * The flags are read from JSON, not derived from the two byte counts.
 */
package com.dorvitro.messenger.data.api.response;

import com.google.gson.annotations.SerializedName;

import lombok.ToString;

@ToString
public class ResponseMetering {
    @SerializedName("usageBytes")
    public long usageBytes;
    @SerializedName("limitBytes")
    public long limitBytes;
    @SerializedName("almostOver")
    public boolean almostOver;
    @SerializedName("over")
    public boolean over;
}
