package com.pridalio.android.push;

/**
 * Receives the token as the server has it registered, or null with a failed result.
 */
public interface QueryTokenCallback {
    void onQuery(PushResult result, PushToken token);
}
