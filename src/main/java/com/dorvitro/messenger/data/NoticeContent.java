/*
 * Gson-mapped pairing of a channel id with the single notice read from the JSON key notice.
 */
package com.dorvitro.messenger.data;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class NoticeContent {

    @SerializedName("channelId")
    private String channelId;

    @SerializedName("notice")
    private ChannelNotice notices;
}
