/*
 * Wraps a failure from a middleware stream; the reducer stores the throwable and sets ERROR, and
 * the view turns it into a toast.
 */
package com.dorvitro.common.webpreview.presentation.result;

public class ErrorResult implements WebPreviewResult {

    private final Throwable throwable;

    public ErrorResult(Throwable throwable) {
        this.throwable = throwable;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
