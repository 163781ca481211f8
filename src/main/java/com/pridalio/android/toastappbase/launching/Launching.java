/*
 * Exposes the latest update result and lets the app postpone an update or a notice.
 */
package com.pridalio.android.toastappbase.launching;

public interface Launching {
    BaseLaunchingResult getUpdateResult();

    void postpone(BaseLaunchingInfo info);

    void postponeNotice(long noticeId);
}
