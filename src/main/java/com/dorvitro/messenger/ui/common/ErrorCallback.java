/*
 * Single-method callback that reports an error as an int value.
 */
package com.dorvitro.messenger.ui.common;

public interface ErrorCallback {
    void onError(int message);
}
