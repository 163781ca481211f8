/*
 * Immutable Gson-serialisable record of an inline-reply action, holding channel, tenant,
 * conversation title and style flag; SerializedName keeps the JSON keys fixed even if the fields
 * are renamed.
 */
package com.dorvitro.messenger.util.system.notification;

import com.google.gson.annotations.SerializedName;

public class ReplyActionModel {

    @SerializedName("channelId")
    public final String channelId;

    @SerializedName("tenantId")
    public final String tenantId;

    @SerializedName("title")
    public final String title;

    /**
     * Mirrors hasMessageText at the time the notification was built, that is, whether it used the
     * messaging style.
     */
    @SerializedName("isMessagingStyle")
    public final boolean isMessagingStyle;

    public ReplyActionModel(final String channelId, final String tenantId, final String title, final boolean isMessagingStyle) {
        this.channelId = channelId;
        this.tenantId = tenantId;
        this.title = title;
        this.isMessagingStyle = isMessagingStyle;
    }

    @Override
    public String toString() {
        return "ReplyActionModel(" +
                "channelId=" + channelId +
                ", tenantId=" + tenantId +
                ", title=" + title +
                ", isMessagingStyle=" + isMessagingStyle +
                ')';
    }
}
