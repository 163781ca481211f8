/*
 * Holds messaging limits in final fields, set once through a Lombok builder and read through
 * getters, with value equality.
 */
package com.dorvitro.entity;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Builder
@Getter
@ToString
@EqualsAndHashCode
public class MessengerSetting {
    private final long fileSizeLimit;
    private final int fileRetentionPeriodDays;
    private final int imageRetentionPeriodDays;
    private final boolean canDeleteMessage;
    private final int messageDeletablePeriodMinutes;
}
