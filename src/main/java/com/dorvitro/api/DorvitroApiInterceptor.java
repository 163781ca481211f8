/*
 * Outermost interceptor for regular API clients. It adds session headers, sends the request with
 * up to three attempts, and accepts only an HTTP 200 response whose JSON body parses into a
 * Payload with a header marked successful. Failures become exceptions: HttpException for a non-200
 * status, NetworkException for transport errors, a missing body or a payload without a header, and
 * DorvitroException carrying the header's result code and message. Because the body must be read
 * to inspect it, the accepted response is rebuilt with a fresh body for the Gson converter
 * downstream.
 */
package com.dorvitro.api;

import android.util.Log;

import androidx.annotation.NonNull;

import com.dorvitro.entity.Session;
import com.dorvitro.error.DorvitroException;
import com.dorvitro.error.HttpException;
import com.dorvitro.error.NetworkException;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@SuppressWarnings("WeakerAccess")
class DorvitroApiInterceptor implements Interceptor {
    /**
     * Three attempts mean at most two one-second sleeps before the last failure is thrown.
     */
    private static final int RETRY_COUNT = 3;
    private final Session session;

    DorvitroApiInterceptor(Session session) {
        this.session = session;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = createRequest(chain, session);
        Response httpResponse = request(chain, request);
        if (httpResponse == null) {
            // createHttpException(null) yields code -1 with message "Response is null".
            throw createHttpException(null);
        }
        if (isHttpError(httpResponse.code())) {
            // The response is closed to release its connection; the HttpException keeps only
            // status code and message, so a 401 becomes HttpException(401, message) and the body
            // is dropped.
            httpResponse.close();
            throw createHttpException(httpResponse);
        }
        ResponseBody responseBody = httpResponse.body();
        if (responseBody == null) {
            throw new NetworkException("httpResponse.body() is null");
        }
        // string() reads the whole body into memory and closes it, which is why the response is
        // rebuilt before returning.
        String bodyString = responseBody.string();
        Gson gson = new Gson();
        // Gson returns null for an empty body, which the next check turns into NetworkException;
        // malformed JSON instead makes fromJson throw JsonSyntaxException.
        Payload payload = gson.fromJson(bodyString, Payload.class);
        if (isUnexpectedError(payload)) {
            throw new NetworkException(String.format("isUnexpectedError url(%d) : %s, bodyString: %s", httpResponse.code(), request
                    .url()
                    .toString(), bodyString));
        }
        // The header is known to be non-null here because isUnexpectedError already rejected a
        // missing one.
        if (isDomainError(payload.getHeader())) {
            throw createDorvitroException(request, payload);
        }
        return httpResponse
                .newBuilder()
                .body(ResponseBody.create(responseBody.contentType(), bodyString))
                .build();
    }

    @NonNull
    private Request createRequest(Chain chain, Session session) {
        Request request = chain.request();
        // A null or invalid session leaves the request unchanged, with no session headers.
        if (session == null || !session.isValid()) {
            return request;
        }
        Request.Builder builder = request
                .newBuilder()
                .addHeader("SESSION", session.getValue())
                .addHeader("Cookie", session.getKey() + "=" + session.getValue());
        return builder.build();
    }

    private Response request(Chain chain, Request request) throws NetworkException {
        // Trace: attempt 0 throws an IOException, sleep 1s; attempt 1 throws, sleep 1s; attempt 2
        // throws and becomes NetworkException. A socket timeout is thrown on the first occurrence
        // without a retry.
        for (int retry = 0; retry < RETRY_COUNT; retry++) {
            try {
                return chain.proceed(request);
            } catch (SocketTimeoutException e) {
                throw new NetworkException("SocketTimeout, " + getRequestUrl(request), e);
            } catch (Exception e) {
                if (retry >= RETRY_COUNT - 1) {
                    throw new NetworkException(e.getMessage() + ", " + getRequestUrl(request), e);
                } else {
                    sleep();
                    // sleep() restores the interrupt flag, so an interrupt during the pause ends
                    // the retries here.
                    if (Thread.currentThread().isInterrupted()) {
                        throw new NetworkException("interrupted, " + getRequestUrl(request), e);
                    }
                }
            }
        }
        return null;
    }

    private HttpException createHttpException(Response response) {
        int httpResultCode = -1;
        String httpResultMessage = "Response is null";
        if (response != null) {
            httpResultCode = response.code();
            httpResultMessage = response.message();
        }
        return new HttpException(httpResultCode, httpResultMessage);
    }

    private boolean isUnexpectedError(Payload payload) {
        return payload == null || payload.getHeader() == null;
    }

    private boolean isDomainError(Header header) {
        // Gson leaves an absent isSuccessful at its default false, so a header without that field
        // counts as a domain error.
        return !header.isSuccessful;
    }

    private DorvitroException createDorvitroException(Request request, Payload payload) {
        Header header = payload.getHeader();
        // The DorvitroException receives the URL, then the message, then the code.
        return new DorvitroException(getRequestUrl(request), header.resultMessage, header.resultCode);
    }

    /**
     * Blocks the calling thread. If interrupted, it logs and restores the interrupt status.
     */
    private void sleep() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            Log.i("DorvitroApiInterceptor", "exception when retry sleeping.");
            Thread.currentThread().interrupt();
        }
    }

    private String getRequestUrl(Request request) {
        // Falls back to an empty string so exception messages can still be built without a URL.
        String url = "";
        if (request != null && request.url() != null) {
            String urlString = request.url().toString();
            if (urlString != null) {
                url = urlString;
            }
        }
        return url;
    }

    private boolean isHttpError(int code) {
        // Every status other than 200 is an error, including 201, 204 and any 3xx.
        return code != HttpURLConnection.HTTP_OK;
    }
}
