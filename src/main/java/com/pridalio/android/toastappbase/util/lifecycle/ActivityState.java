package com.pridalio.android.toastappbase.util.lifecycle;

/**
 * The activity callback that caused a process foreground or background event.
 */
public enum ActivityState {
    ON_START,
    ON_RESUME,
    ON_PAUSE,
    ON_STOP
}
