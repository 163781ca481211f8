/*
 * Enumerates the six channel kinds; Channel.canEditSubject allows subject edits only for GROUP and
 * SUBJECT.
 */
package com.dorvitro.messenger.entity;

public enum ChannelType {
    PUBLIC,
    SUBJECT,
    GROUP,
    DIRECT,
    ME,
    BOT
}
