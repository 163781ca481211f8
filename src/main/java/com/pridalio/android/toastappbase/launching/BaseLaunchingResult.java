package com.pridalio.android.toastappbase.launching;

/**
 * Outcome of a launching check. The notice flag is set on the constant by each check, so it tells
 * whether the latest check found a notice to show.
 */
public enum BaseLaunchingResult {
    /** An update is offered and can be postponed. */
    Recommended,
    /** The app must be updated before it can be used. */
    Required,
    /** The service is under maintenance. */
    Maintaining,
    /** The app can run. */
    None;

    private boolean hasNotice;

    public BaseLaunchingResult setHasNotice(boolean hasNotice) {
        this.hasNotice = hasNotice;
        return this;
    }

    public boolean hasNotice() {
        return hasNotice;
    }
}
