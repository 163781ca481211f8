/*
 * Read-only pair of flags telling whether a usage limit has been reached or is close to being
 * reached.
 */
package com.dorvitro.common.data.model.response.metering;

public class ResponseMetering {
    private boolean over;
    private boolean almostOver;

    public boolean isAlmostOver() {
        return almostOver;
    }

    public boolean isOver() {
        return over;
    }
}
