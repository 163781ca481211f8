package com.dorvitro.messenger.ui.channel;

import com.dorvitro.common.domain.entities.MeteringLimit;

/**
 * Two event constants, each able to carry a MeteringLimit. setWarning overwrites the value shared
 * by every holder of that constant and returns the constant for chaining.
 */
public enum WarningEvent {
    REGISTERED,
    UNREGISTERED,
    ;

    private MeteringLimit meteringLimit;

    public MeteringLimit getWarning() {
        return meteringLimit;
    }

    public WarningEvent setWarning(MeteringLimit meteringLimit) {
        this.meteringLimit = meteringLimit;
        return this;
    }
}
