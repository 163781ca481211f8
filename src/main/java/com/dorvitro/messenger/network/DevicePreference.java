/*
 * Stores device-level values that belong to no particular user, in a file named from the class
 * name through CommonGlobal.getBuildTypePrefixedKey.
 */
package com.dorvitro.messenger.network;

import com.dorvitro.messenger.CommonGlobal;

public class DevicePreference extends BasePreference {
    /**
     * Package-private, so instances come through PreferenceCache, which keeps just one.
     */
    DevicePreference() {
        super(CommonGlobal.getBuildTypePrefixedKey(DevicePreference.class.getSimpleName()));
    }

    public void setAndroidId(String androidId) {
        putString("androidId", androidId);
    }

    public String getUserAgent() {
        // Returns the empty string until setUserAgent has stored a value.
        return getString("userAgent");
    }

    public void setUserAgent(String userAgent) {
        putString("userAgent", userAgent);
    }

    public void setProjectAppInstalled(boolean isInstalled) {
        putBoolean("projectAppInstalled", isInstalled);
    }

    public boolean isStatusColorChangedNotice() {
        return getBoolean("statusColorChangedNotice", false);
    }

    public void setStatusColorChangedNotice(boolean enable) {
        putBoolean("statusColorChangedNotice", enable);
    }
}
