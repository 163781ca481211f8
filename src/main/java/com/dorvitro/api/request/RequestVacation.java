/*
 * Converts a Vacation into an immutable request whose type and dates are strings; Lombok adds
 * getters, equality, toString and an all-fields constructor.
 */
package com.dorvitro.api.request;

import com.dorvitro.entity.Vacation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
public class RequestVacation {
    private final boolean displayProfileFlag;
    private final boolean autoReplyMailFlag;
    private final String message;
    private final String type;
    private final String startedAt;
    private final String endedAt;

    public RequestVacation(Vacation vacation) {
        autoReplyMailFlag = vacation.isAutoReplyMailFlag();
        displayProfileFlag = vacation.isDisplayProfileFlag();
        message = vacation.getMessage();
        // The enum constant name is lowercased, so a constant named FOO_BAR is sent as foo_bar.
        type = vacation.getType().name().toLowerCase();
        startedAt = getFormattedDate(vacation.getStartedAt());
        endedAt = getFormattedDate(vacation.getEndedAt());
    }

    private String getFormattedDate(Date date) {
        // A new formatter is made on each call so that no SimpleDateFormat instance, which is not
        // thread-safe, is shared. It uses the default time zone, and Z writes the offset as, for
        // example, +0900.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH).format(date);
    }
}
