/*
 * Receives the outcome of a launching check: the result and info on success, or the error on
 * failure.
 */
package com.pridalio.android.toastappbase.launching;

public interface BaseLaunchingListener {
    void onUpdateCheckSucceed(BaseLaunchingResult result, BaseLaunchingInfo info);

    void onUpdateCheckFailed(BaseLaunchingError error);
}
