/*
 * Lists the three states a channel's flag can take; Channel.isArchived tests for ARCHIVED.
 */
package com.dorvitro.messenger.entity;

public enum ChannelFlag {
    NORMAL,
    DELETED,
    ARCHIVED
}
