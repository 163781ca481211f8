/*
 * Wraps a value that is already computed as a Future, so code that expects a Future can take a
 * result produced synchronously; every query reports it finished and not cancelled.
 */
package com.pridalio.android.push.concurrent;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * A Future whose result is already there; it cannot be cancelled.
 */
class CompletedFuture<T> implements Future<T> {
    private final T result;

    CompletedFuture(T result) {
        this.result = result;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public T get() {
        return result;
    }

    /**
     * The timeout is ignored, and the result comes back at once without blocking or throwing.
     */
    @Override
    public T get(long timeout, TimeUnit unit) {
        return result;
    }
}
