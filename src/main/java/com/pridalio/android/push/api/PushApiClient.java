/*
 * Sends register, query and unregister calls for push tokens to the push server and reports each
 * outcome through a PushCallback. Every method builds its URL on the calling thread. It then hands
 * an HTTP request to the executor made in the constructor, wraps the reply in ApiResponse and
 * calls onSuccess or onFailure. Each failure is also sent to the analytics reporter with the API
 * name, push type, token, URL and request text. Failure codes are -1 for an IOException, -2 for a
 * register body that could not be built, -5 for an unreadable query body, or else the code carried
 * by ApiResponse.
 */
package com.pridalio.android.push.api;

import android.content.Context;

import com.pridalio.android.CollectorType;
import com.pridalio.android.SdkInfo;
import com.pridalio.android.http.HttpClient;
import com.pridalio.android.http.HttpRequest;
import com.pridalio.android.http.HttpResponseSpec;
import com.pridalio.android.util.JsonFormatter;
import com.pridalio.android.util.ThreadUtil;
import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.PushToken;
import com.pridalio.android.push.ToastPushException;
import com.pridalio.android.push.analytics.AnalyticsReporter;
import com.pridalio.android.push.concurrent.NamedExecutorFactory;

import java.io.IOException;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class PushApiClient {
    private static final String TAG = "c";

    private Context context;
    private CollectorType environment;
    /**
     * Shared by all three methods, so every request from this client runs as a task on it.
     */
    private Executor executor;

    public PushApiClient(Context context, CollectorType environment) {
        this.context = context;
        this.environment = environment;
        this.executor = new NamedExecutorFactory("push-api").create();
    }

    public void register(String appKey, final RegisterRequest request, final PushCallback<String> callback) {
        // Throws IllegalArgumentException on the caller's thread for an empty appKey, before any
        // callback is involved.
        final String url = UrlBuilder.buildRegisterUrl(appKey, environment);
        final JSONObject requestJson = request.toRequestJson();
        // toRequestJson returns null only when building the JSON threw. The failure is then posted
        // to the UI thread with code -2, and the method returns without touching the network.
        if (requestJson == null) {
            logFailure("REGISTER", request.getPushType(), request.getToken(), url, request.toString(), null,
                    "Fail to create request json for registration");
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(new ToastPushException(-2, "fail to create request json for registration"));
                }
            });
            return;
        }

        PushLog.d(TAG, "register,url=" + url);
        PushLog.d(TAG, "register,request=" + new JsonFormatter(requestJson).format());

        // Callbacks in this task run on whatever thread the executor uses, unlike the -2 path
        // above, which goes through the UI thread.
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpRequest httpRequest = HttpRequest.newBuilder()
                            .addHeader("Content-Type", "application/json")
                            .method("POST")
                            .url(url)
                            .body(requestJson.toString())
                            .build();
                    HttpResponseSpec httpResponse = HttpClient.execute(httpRequest);
                    // ApiResponse absorbs HTTP-level and body-parse failures itself as codes -4
                    // and -3, so only an IOException from the transport reaches the catch below.
                    ApiResponse response = new ApiResponse(httpResponse);
                    if (response.isSuccessful()) {
                        PushLog.d(TAG, "register,response=" + httpResponse.getBody());
                        // The success value is the token from the request, not anything read from
                        // the reply body.
                        callback.onSuccess(request.getToken());
                    } else {
                        logFailure("REGISTER", request.getPushType(), request.getToken(), url, request.toString(), null,
                                "Failed to register with push server : " + response.getResultMessage());
                        callback.onFailure(new ToastPushException(response));
                    }
                } catch (IOException e) {
                    logFailure("REGISTER", request.getPushType(), request.getToken(), url, request.toString(), null,
                            "Failed to register with push server, caused by IOException", e);
                    callback.onFailure(new ToastPushException(-1, e));
                }
            }
        });
    }

    public void query(String appKey, final QueryRequest request, final PushCallback<PushToken> callback) {
        // Throws IllegalArgumentException on the caller's thread if appKey, token or push type is
        // empty. The token goes into the path and the push type into the query string.
        final String url = UrlBuilder.buildQueryUrl(appKey, request.getToken(), request.getPushType(), environment);

        PushLog.d(TAG, "query,url=" + url);

        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpRequest httpRequest = HttpRequest.newBuilder()
                            .addHeader("Content-Type", "application/json")
                            .method("GET")
                            .url(url)
                            .build();
                    HttpResponseSpec httpResponse = HttpClient.execute(httpRequest);
                    ApiResponse response = new ApiResponse(httpResponse);
                    if (response.isSuccessful()) {
                        PushLog.d(TAG, "query,response=" + httpResponse.getBody());
                        // The body is parsed a second time here because ApiResponse keeps only the
                        // header. A missing "token" object throws JSONException, which becomes a
                        // -5 failure below.
                        JSONObject json = new JSONObject(httpResponse.getBody());

                        PushToken token = new PushToken(json.getJSONObject("token"));

                        callback.onSuccess(token);
                    } else {
                        logFailure("QUERY", request.getPushType(), request.getToken(), url, request.toString(), null,
                                "Failed to query to push server : " + response.getResultMessage());
                        callback.onFailure(new ToastPushException(response));
                    }
                } catch (IOException e) {
                    logFailure("QUERY", request.getPushType(), request.getToken(), url, request.toString(), null,
                            "Failed to query to push server, caused by IOException", e);
                    callback.onFailure(new ToastPushException(-1, e));
                } catch (JSONException e) {
                    logFailure("QUERY", request.getPushType(), request.getToken(), url, request.toString(), null,
                            "Failed to query to push server, caused by JSONException", e);
                    callback.onFailure(new ToastPushException(-5, e));
                }

            }
        });
    }

    public void unregister(String appKey, final UnregisterRequest request, final PushCallback<String> callback) {
        // Builds the same URL as query, with the same emptiness checks; only the HTTP method
        // differs, DELETE here.
        final String url = UrlBuilder.buildUnregisterUrl(appKey, request.getToken(), request.getPushType(), environment);

        PushLog.d(TAG, "unregister,url=" + url);

        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpRequest httpRequest = HttpRequest.newBuilder()
                            .addHeader("Content-Type", "application/json")
                            .method("DELETE")
                            .url(url)
                            .build();
                    HttpResponseSpec httpResponse = HttpClient.execute(httpRequest);
                    ApiResponse response = new ApiResponse(httpResponse);
                    if (response.isSuccessful()) {
                        PushLog.d(TAG, "unregister,response=" + httpResponse.getBody());
                        // As with register, success echoes the request's token.
                        callback.onSuccess(request.getToken());
                    } else {
                        logFailure("UNREGISTER", request.getPushType(), request.getToken(), url, request.toString(), null,
                                "Failed to unregister with push server : " + response.getResultMessage());

                        callback.onFailure(new ToastPushException(response));
                    }
                } catch (IOException e) {
                    logFailure("UNREGISTER", request.getPushType(), request.getToken(), url, request.toString(), null,
                            "Failed to unregister with push server, caused by IOException", e);
                    callback.onFailure(new ToastPushException(-1, e));
                }
            }
        });
    }

    /**
     * Shorthand for failures without an exception; every call in this class passes null as the
     * response text.
     */
    private void logFailure(String apiName, String pushType, String token, String url, String request, String response, String error) {
        logFailure(apiName, pushType, token, url, request, response, error, null);
    }

    private void logFailure(String apiName, String pushType, String token, String url, String request, String response, String error, Throwable cause) {
        // Adds this client's context and the SDK version before forwarding to the analytics
        // reporter.
        AnalyticsReporter.logFailure(this.context, apiName, pushType, SdkInfo.getVersion(), token, url, request, response, error, cause);
    }
}
