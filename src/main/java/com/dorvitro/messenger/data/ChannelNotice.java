/*
 * Gson model of a notice with an id, a log id and text. Lombok generates accessors and value-based
 * equals, so EMPTY_NOTICE equals any notice whose fields are all null.
 */
package com.dorvitro.messenger.data;

import com.google.gson.annotations.SerializedName;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode
public class ChannelNotice {

    public static final ChannelNotice EMPTY_NOTICE = new ChannelNotice();

    @SerializedName("noticeId")
    public String noticeId;

    @SerializedName("logId")
    public String logId;

    @SerializedName("text")
    public String text;
}
