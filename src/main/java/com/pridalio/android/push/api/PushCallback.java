/*
 * Receives the outcome of a push API call: a typed result on success or the exception on failure.
 */
package com.pridalio.android.push.api;

import com.pridalio.android.push.ToastPushException;

public interface PushCallback<T> {
    void onSuccess(T result);

    void onFailure(ToastPushException exception);
}
