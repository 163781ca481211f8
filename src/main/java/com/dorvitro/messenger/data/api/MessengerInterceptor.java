/*
 * Checks every HTTP exchange for the messenger clients, adding session headers, retrying the call
 * and turning failures into exceptions. createRequest adds the headers, and response retries
 * chain.proceed. Then the status code, the body and the JSON result header are checked in turn.
 * Non-200 statuses become an HttpException, or a DMException with code -3 for 401. A missing body,
 * a missing header or a failed result becomes a DMException. A successful response passes on with
 * a fresh body built from the text already read.
 */
package com.dorvitro.messenger.data.api;

import android.util.Log;

import com.dorvitro.entity.Session;
import com.dorvitro.messenger.data.api.response.DMBaseResponse;
import com.dorvitro.messenger.data.error.DMErrorCode;
import com.dorvitro.messenger.data.error.DMException;
import com.dorvitro.messenger.data.error.HttpException;
import com.dorvitro.messenger.data.error.MovedTempException;
import com.google.gson.Gson;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class MessengerInterceptor implements Interceptor {
    private static final int RETRY_COUNT = 3;
    private final Session session;
    private final String appKey;
    private final String userAgent;

    public MessengerInterceptor(Session session, String appKey, String userAgent) {
        this.session = session;
        this.appKey = appKey;
        this.userAgent = userAgent;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = createRequest(chain);
        Response response = response(chain, request);

        if (isHttpError(response.code())) {
            // Closing before the throw frees the connection. code() still answers afterwards
            // because the status is kept on the Response.
            response.close();
            if (response.code() == 401) {
                throw new DMException(-3, null, getUrl(request));
            }

            throw createHttpException(response);
        }

        ResponseBody originResponseBody = response.body();
        if (originResponseBody == null) {
            throw new DMException(-5, "Response body is null - " + response.code(), getUrl(request));
        }

        // string() consumes the body stream, which cannot be read again. The text is kept here for
        // parsing and for the rebuilt body returned below.
        String originResponseBodyString = originResponseBody.string();
        // Body text that is not JSON makes Gson throw JsonSyntaxException, which propagates as is
        // and is not wrapped in a DMException.
        DMBaseResponse baseResponse = new Gson().fromJson(originResponseBodyString, DMBaseResponse.class);

        if (isUnexpectedError(baseResponse)) {
            throw new DMException(-5, originResponseBodyString, getUrl(request));
        }

        if (isDomainError(baseResponse.getHeader())) {
            throw createMessengerException(request, baseResponse);
        }

        // 정상 응답인 경우
        return response.newBuilder()
                .body(ResponseBody.create(originResponseBody.contentType(), originResponseBodyString))
                .build();
    }

    /**
     * Headers are added only for a valid session; otherwise the request goes out unchanged.
     * addHeader appends, so these values sit beside any header of the same name.
     */
    private Request createRequest(Chain chain) {
        if (session.isValid()) {
            Request.Builder requestBuilder = chain.request().newBuilder();
            requestBuilder.addHeader("Cookie", session.getKeyValue())
                    .addHeader("App-key", appKey)
                    .addHeader("session", session.getValue())
                    .addHeader("User-Agent", userAgent);

            return requestBuilder.build();
        }
        return chain.request();
    }

    /**
     * Tries the same request up to RETRY_COUNT times. A SocketTimeoutException retries at once.
     * Any other exception first waits i seconds, that is 0, 1 and 2 seconds after the first,
     * second and third failures, and the loop stops early if the thread was interrupted.
     */
    private Response response(Chain chain, Request request) {
        Exception lastException = null;
        for (int i = 0; i < RETRY_COUNT; i++) {
            try {
                return chain.proceed(request);
            } catch (SocketTimeoutException e) {
                lastException = e;
            } catch (Exception e) {
                lastException = e;
                sleep(i * 1000);
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }
            }
        }

        // Reached only after every attempt fails or a retry wait is interrupted; the message
        // carries the last exception.
        throw new DMException(-5, lastException + " / " + "Retry count over", getUrl(request));
    }

    /**
     * Restores the interrupt flag that Thread.sleep clears, so the check in response can see it
     * and stop retrying.
     */
    private void sleep(long timeout) {
        try {
            Thread.sleep(timeout);
        } catch (InterruptedException e) {
            Log.i("MessengerInterceptor", "exception when retry sleeping.");
            Thread.currentThread().interrupt();
        }
    }

    /**
     * A 302 becomes a MovedTempException holding the response. Other codes keep only the status
     * and the message.
     */
    private HttpException createHttpException(Response response) {
        if (response.code() == 302) {
            return new MovedTempException(response);
        }
        return new HttpException(response.code(), response.message());
    }

    /**
     * Uses the text DMErrorCode maps to the result code. When there is none, it takes the server's
     * resultMessage and logs the whole response.
     */
    private DMException createMessengerException(Request request, DMBaseResponse baseResponse) {
        DMException dmException;

        DMBaseResponse.Header header = baseResponse.getHeader();

        String message = DMErrorCode.getMessage(header.resultCode);
        String url = getUrl(request);
        if (message != null) {
            dmException = new DMException(header.resultCode, message, url);
        } else {
            BaseLog.d(baseResponse.toString());
            dmException = new DMException(header.resultCode, header.resultMessage, url);
        }

        return dmException;
    }

    private boolean isUnexpectedError(DMBaseResponse baseResponse) {
        return baseResponse == null || baseResponse.getHeader() == null;
    }

    private boolean isDomainError(DMBaseResponse.Header header) {
        return !header.isSuccessful;
    }

    /**
     * Gives "" rather than null when there is no request or URL.
     */
    private String getUrl(Request mRequest) {
        return (mRequest != null && mRequest.url() != null) ? mRequest.url().toString() : "";
    }

    /**
     * Any status other than 200 counts as an error, including 201 or 204.
     */
    private boolean isHttpError(int code) {
        return code != 200;
    }
}
