package com.pridalio.android.toastappbase.launching;

public interface BaseLaunchingExListener {
    /**
     * custom is the response's "custom" object converted to the requested class, or null.
     */
    void onUpdateCheckSucceed(BaseLaunchingResult result, BaseLaunchingInfo info, Object custom);

    void onUpdateCheckFailed(BaseLaunchingError error);
}
