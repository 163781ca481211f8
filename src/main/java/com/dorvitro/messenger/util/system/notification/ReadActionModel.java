/*
 * Immutable Gson-serialisable record of a mark-as-read action, holding channel, last sequence and
 * tenant; SerializedName pins the JSON keys to the current names.
 */
package com.dorvitro.messenger.util.system.notification;

import com.google.gson.annotations.SerializedName;

public class ReadActionModel {

    @SerializedName("channelId")
    public final String channelId;

    /**
     * Sequence number of the pushed message, filled from the push's seq.
     */
    @SerializedName("lastSeq")
    public final long lastSeq;

    @SerializedName("tenantId")
    public final String tenantId;

    public ReadActionModel(final String channelId, final long lastSeq, final String tenantId) {
        this.channelId = channelId;
        this.lastSeq = lastSeq;
        this.tenantId = tenantId;
    }

    @Override
    public String toString() {
        return "ReadActionModel(" +
                "channelId=" + channelId +
                ", lastSeq=" + lastSeq +
                ", tenantId=" + tenantId +
                ')';
    }
}
