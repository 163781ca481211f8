/*
 * Carries a free-trial expiry date and whether to show a conversion notice, built through Lombok's
 * builder.
 */
package com.dorvitro.entity;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
@AllArgsConstructor
public class FreeTrialInfo {
    private Date expiredAt;
    private boolean showConversionNotice;
}
