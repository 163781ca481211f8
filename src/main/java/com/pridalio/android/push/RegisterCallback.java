package com.pridalio.android.push;

/**
 * Receives the outcome of a token registration, on the main thread.
 */
public interface RegisterCallback {
    void onRegister(PushResult result, PushToken token);
}
