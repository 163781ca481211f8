package com.pridalio.android.push;

/**
 * Receives the outcome of a token removal, on the main thread.
 */
public interface UnregisterCallback {
    void onUnregister(PushResult result, String message);
}
