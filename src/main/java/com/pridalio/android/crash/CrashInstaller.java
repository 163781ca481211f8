/*
 * Single entry point that starts crash capture when install is called.
 */
package com.pridalio.android.crash;

public interface CrashInstaller {
    void install();
}
