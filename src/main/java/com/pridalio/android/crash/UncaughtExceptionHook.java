/*
 * Installs itself as the process-wide default uncaught exception handler. It runs the registered
 * callback for an uncaught exception, then passes the exception on to the handler that was
 * installed before it.
 */
package com.pridalio.android.crash;

import android.util.Log;

import com.pridalio.android.InternalLogger;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Uncaught exception 감지하여 처리하기 위한 <code>ExceptionHook</code> 클래스
 */
class UncaughtExceptionHook implements ExceptionHook, Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler;
    private ExceptionCallback callback;

    /**
     * 중복 크래시를 방지하기 위한플래그
     */
    private final AtomicBoolean handling = new AtomicBoolean(false);

    @Override
    public void register(ExceptionCallback callback) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping itself keeps a second register call from saving this object as its own previous
        // handler, which would make uncaughtException call itself.
        if (current != this) {
            this.defaultHandler = current;
        }
        this.callback = callback;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        InternalLogger.d("UncaughtExceptionHandler",
                "uncaughtException: {\n" +
                        "Thread: " + thread + "\n" +
                        "Throwable: " + error + "\n" +
                        "StackTrace: " + Log.getStackTraceString(error) + "\n" +
                        "}");

        // 이미 처리 중이면 중복 처리를 막음.
        if (handling.getAndSet(true)) {
            // A crash raised while another is still being handled returns here, without running
            // the callback or the previous handler.
            return;
        }
        try {
            if (this.callback != null) {
                this.callback.onException(error);
            }
        } catch (Exception e) {
            // Only Exception is caught, so an Error thrown by the callback skips this log line,
            // but the finally block still forwards to the previous handler.
            InternalLogger.e("UncaughtExceptionHandler", "An error occurred in the uncaught exception handler.", e);
        } finally {
            if (this.defaultHandler != null) {
                this.defaultHandler.uncaughtException(thread, error);
            }
            handling.set(false);
        }
    }
}
