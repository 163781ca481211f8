package com.pridalio.android.push;

/**
 * Outcome of a push call as the registration callback reports it; PushResult is the one
 * implementation.
 */
public interface b_2 {
    boolean isSuccess();

    boolean isFailure();

    Throwable getCause();
}
