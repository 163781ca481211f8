/*
 * Unchecked exception exposing a set of MeteringLimit states, such as personal or project over,
 * through a getter.
 */
package com.dorvitro.common.domain.error;

import com.dorvitro.common.domain.entities.MeteringLimit;

import java.util.Set;

public class DorvitroMeteringLimitException extends RuntimeException {
    private Set<MeteringLimit> meteringLimits;

    public Set<MeteringLimit> getMeteringLimits() {
        return meteringLimits;
    }
}
