/*
 * Plain record linking a notice's text to its channel, notice and message ids, with
 * Lombok-generated accessors, equality and toString.
 */
package com.dorvitro.messenger.entity;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
@Getter
@Setter
public class Notice {

    @Getter
    private String channelId;
    @Getter
    private String noticeId;
    @Getter
    private String messageId;
    @Getter
    private String text;
}
