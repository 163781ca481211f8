/*
 * OkHttp interceptor that refuses requests to localhost outright and otherwise repeats failed
 * calls down the chain. enableRetry, fixed at construction, sets the number of attempts.
 */
package com.dorvitro.common.webpreview.main.interceptor;

import androidx.annotation.NonNull;

import com.dorvitro.common.domain.error.DorvitroServerException;
import com.dorvitro.error.NetworkException;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.net.SocketTimeoutException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Tries each request up to three times, or once with retry disabled; if all fail, the last error
 * is wrapped in NetworkException.
 */
public class RetryInterceptor implements Interceptor {

    private final boolean enableRetry;

    public RetryInterceptor(boolean enableRetry) {
        this.enableRetry = enableRetry;
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws NetworkException {
        Request request = chain.request();
        Response response = null;

        // Requests aimed at localhost fail before any attempt, with a DorvitroServerException that
        // carries the full URL and the code 401.
        if ("localhost".equals(request.url().host())) {
            throw new DorvitroServerException(
                    request.url().toString(),
                    String.format(Locale.US, "host invalid: %s", request.url().toString()), 401);
        }

        int attempts = enableRetry ? 3 : 1;
        for (int i = 0; i < attempts; i++) {
            try {
                response = chain.proceed(request);
                response.code();
                return response;
            } catch (SocketTimeoutException e) {
                if (i >= attempts - 1) {
                    throw new NetworkException("SocketTimeoutException, " + getRequestUrl(request), e);
                } else {
                    continue;
                }
            } catch (Exception e) {
                BaseLog.d(e);
                if (i >= attempts - 1) {
                    throw new NetworkException(e.getMessage()+ ", " + getRequestUrl(request), e);
                } else {
                    sleep();
                    // sleep restores the interrupt flag instead of throwing, so this check is what
                    // stops the retries once the thread has been interrupted.
                    if (Thread.currentThread().isInterrupted()) {
                        throw new NetworkException("interrupted, " + getRequestUrl(request), e);
                    }
                    continue;
                }
            }
        }
        // Every path inside the loop returns or throws by the last attempt.
        return response;
    }

    private void sleep() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            // Interruption is logged and the interrupt status restored; the wait ends early.
            BaseLog.d(e);
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Never returns null, so error messages end with an empty URL rather than the text "null".
     */
    private String getRequestUrl(Request request) {
        String url = null;
        if (request != null && request.url() != null) {
            url = request.url().toString();
        }
        return url == null ? "" : url;
    }

}
