package com.pridalio.android.push;

/**
 * Receives a push provider's token, or null with a failed result.
 */
public interface TokenCallback {
    void onResult(PushResult result, String token);
}
