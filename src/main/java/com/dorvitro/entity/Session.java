/*
 * Pairs a session key and value and precomputes their "key=value" form.
 */
package com.dorvitro.entity;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
public class Session {
    private String key;
    private String value;
    private String keyValue;

    public Session(String key, String value) {
        this.key = key;
        this.value = value;
        // Set only when both parts are non-empty, e.g. "SID" and "abc" give "SID=abc"; otherwise
        // empty.
        keyValue = isValid() ? key + "=" + value : "";
    }

    public boolean isValid() {
        return key != null && key.length() > 0 && value != null && value.length() > 0;
    }
}
