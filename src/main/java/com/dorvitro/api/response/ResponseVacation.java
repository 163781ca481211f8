/*
 * Wraps a Vacation read from the JSON key value, matched by field name.
 */
package com.dorvitro.api.response;

import com.dorvitro.entity.Vacation;

public class ResponseVacation {
    private Vacation value;

    public Vacation getValue() {
        return value;
    }
}
