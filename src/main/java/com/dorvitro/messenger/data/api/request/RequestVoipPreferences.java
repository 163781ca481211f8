/*
 * Immutable request body; @Data generates a constructor taking the final use flag and a getter,
 * but no setter.
 */
package com.dorvitro.messenger.data.api.request;

import lombok.Data;

@Data
public class RequestVoipPreferences {
    private final boolean use;
}
