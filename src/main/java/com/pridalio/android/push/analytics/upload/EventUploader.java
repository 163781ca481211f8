/*
 * Posts one analytics event as JSON to the collector URL and reports whether the dispatcher should
 * count it as delivered. The result is false only for an HTTP-level failure; a missing key, a
 * server-reported error, or an IOException or JSONException all give true. SenderThread removes
 * the head either way, so the result only decides whether it logs the remaining count.
 */
package com.pridalio.android.push.analytics.upload;

import android.content.Context;

import com.pridalio.android.CollectorType;
import com.pridalio.android.http.HttpClient;
import com.pridalio.android.http.HttpRequest;
import com.pridalio.android.http.HttpResponseSpec;
import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.report.AnalyticsReporter;
import com.pridalio.android.push.analytics.AnalyticsEvent;
import com.pridalio.android.push.util.FormatUtil;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

class EventUploader {
    private static final String LOG_TAG = "a";

    private final Context context;
    private final AnalyticsEvent event;

    EventUploader(Context context, AnalyticsEvent event) {
        this.context = context;
        this.event = event;
    }

    /**
     * 분석을 위한 데이터 전송 처리
     *
     * @return 전송 성공 여부
     */
    boolean send() {
        // Without a collector type or app key there is no endpoint, so the event counts as handled
        // and is never sent.
        if ((event.getCollectorType() == null) || (event.getAppKey() == null)) {
            return true;
        }

        try {
            CollectorType collectorType = CollectorType.from(event.getCollectorType());
            String url = CollectorUrl.buildUrl(event.getAppKey(), collectorType);
            String jsonString = event.toJsonString();

            HttpResponseSpec response = HttpClient.execute(HttpRequest.newBuilder()
                    .header("Content-Type", "application/json")
                    .method("POST").url(url).body(jsonString)
                    .build());
            // Reflects the HTTP status only; the JSON result below does not change it.
            boolean success = response.isSuccessful();

            if (success) {
                String body = response.getBody();
                // The body must hold a "header" object with resultCode, resultMessage and
                // isSuccessful; a missing key or malformed body throws JSONException, which ends
                // in the final return true.
                JSONObject header = new JSONObject(body).getJSONObject("header");
                int resultCode = header.getInt("resultCode");
                String message = header.getString("resultMessage");

                // A server-side rejection is reported and logged, but success stays true, so send
                // returns true.
                if (!header.getBoolean("isSuccessful")) {
                    String errorMessage = String.format(
                            Locale.getDefault(),
                            "Failed to send analytics data because of server error : code[%d] message[%s]",
                            resultCode, message);
                    reportFailure(errorMessage, url,
                            jsonString, body);

                    PushLog.e(LOG_TAG, errorMessage);
                }
            } else {
                // On HTTP failure no body is parsed, and the report carries null as the response
                // body.
                String errorMessage = String.format(
                        Locale.getDefault(),
                        "Failed to send analytics data because of http error : %s",
                        FormatUtil.formatError(response));
                reportFailure(errorMessage, url,
                        jsonString, null);

                PushLog.e(LOG_TAG, errorMessage);
            }

            return success;
        } catch (IOException e) {
            PushLog.e(LOG_TAG, "Failed to send analytics data", e);
        } catch (JSONException e) {
            // 잘못된 응답 포맷
            PushLog.e(LOG_TAG, "Failed to parse server response from push analytics", e);
        }

        // IOException과 JSONException에 대해서는 API 호출 실패로 인한 것으로 보고
        // 해당 이벤트를 큐에서 제거한다.
        return true;
    }

    /**
     * Every report goes to AnalyticsReporter.e under the "ANALYTICS" category, with the error
     * message as the tag.
     */
    private void reportFailure(String tag, String url, String requestBody, String responseBody) {
        AnalyticsReporter.e(context, "ANALYTICS", tag, url, requestBody, responseBody);
    }
}
