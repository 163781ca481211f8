/*
 * Gson-mapped pairing of a channel id with the list of notices read from the JSON key notices.
 */
package com.dorvitro.messenger.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Data;

@Data
public class NoticeContents {

    @SerializedName("channelId")
    private String channelId;

    @SerializedName("notices")
    private List<ChannelNotice> notices;
}
