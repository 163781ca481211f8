/*
 * Mutable absence setting for a profile: type, period, message and two flags. getVacation swaps a
 * null for a HIDDEN placeholder, and hasVacation decides display from displayProfileFlag and the
 * end date.
 */
package com.dorvitro.entity;

import java.util.Date;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
@Getter
public class Vacation {
    @Setter private VacationType type;
    @Setter private Date startedAt;
    @Setter private Date endedAt;
    @Setter private String message;
    @Setter private boolean displayProfileFlag;
    @Setter private boolean autoReplyMailFlag;

    public Vacation(VacationType type, Date startedAt, Date endedAt, String message, boolean displayProfileFlag, boolean autoReplyMailFlag) {
        this.type = type;
        this.startedAt = startedAt;
        this.endedAt = endedAt;
        this.message = message;
        this.displayProfileFlag = displayProfileFlag;
        this.autoReplyMailFlag = autoReplyMailFlag;
    }

    /**
     * Leaves both dates and the message null and both flags false, so hasVacation on such an
     * instance returns false.
     */
    public Vacation(VacationType type) {
        this.type = type;
    }

    public static Vacation getVacation(Vacation vacation) {
        return vacation == null ? new Vacation(VacationType.HIDDEN) : vacation;
    }

    public boolean hasVacation() {
        return displayProfileFlag && !isPastVacation();
    }

    private boolean isPastVacation() {
        Date nowDate = new Date();
        // A null end date never counts as past, and an end equal to now is not after it, so the
        // absence still counts as current.
        return endedAt != null && nowDate.after(endedAt);
    }
}
