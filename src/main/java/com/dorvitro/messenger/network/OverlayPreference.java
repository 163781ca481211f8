/*
 * Records a one-way OVERLAY_SELECT flag: it reads false until setOverlaySelect stores true, and
 * nothing here clears it.
 */
package com.dorvitro.messenger.network;

import com.dorvitro.messenger.CommonGlobal;

public class OverlayPreference extends BasePreference {

    OverlayPreference() {
        super(CommonGlobal.getBuildTypePrefixedKey(OverlayPreference.class.getSimpleName()));
    }

    public void setOverlaySelect() {
        putBoolean("OVERLAY_SELECT", true);
    }

    public boolean isOverlaySelect() {
        return getBoolean("OVERLAY_SELECT");
    }
}
