/*
 * Callback that receives each CrashData once a crash has been captured.
 */
package com.pridalio.android.crash;

public interface CrashDataListener {
    void onCrashData(CrashData data);
}
