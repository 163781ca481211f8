/*
 * Gson-mapped batch of channel logs for one channel id, stored in public fields.
 */
package com.dorvitro.messenger.data.api.response;

import com.dorvitro.messenger.data.ChannelLog;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.ToString;

@ToString
public class ResponseChannelLogList {
    /**
     * Reference key string, usable with DMResponse.Result.getReferenceMap to read the map stored
     * under that name.
     */
    public static final String REF_KEY_ORIGINAL_LOG_MAP = "originalLogMap";

    @SerializedName("channelId")
    public String channelId;

    @SerializedName("logs")
    public List<ChannelLog> logs;
}
