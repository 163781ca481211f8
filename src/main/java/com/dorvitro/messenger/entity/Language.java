/*
 * Lombok value holder for a language name and code, built with defaults "" and null.
 */
package com.dorvitro.messenger.entity;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class Language {
    @Builder.Default
    private String language = "";

    @Builder.Default
    private String iso8391Code = null;
}
