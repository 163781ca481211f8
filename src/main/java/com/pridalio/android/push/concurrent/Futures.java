/*
 * Wraps an already known result in a Future backed by CompletedFuture.
 */
package com.pridalio.android.push.concurrent;

import java.util.concurrent.Future;

public class Futures {

    public static <TResult> Future<TResult> completed(TResult result) {
        return new CompletedFuture<>(result);
    }
}
