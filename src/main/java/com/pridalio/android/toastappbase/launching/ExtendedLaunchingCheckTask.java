/*
 * Follows the same launching-check flow as the basic task, but the success callback also carries
 * an object built from the response's "custom" JSON section. doInBackground performs the request,
 * and onPostExecute passes the response to onResponse. A 200 status goes to handleSuccess, and any
 * other status is wrapped in an HttpException that the base class maps to an error. The result,
 * error and launchingInfo fields come from the base class's parsePayload, which must run before
 * they are read.
 */
package com.pridalio.android.toastappbase.launching;

import com.google.gson.JsonObject;
import com.pridalio.android.toastappbase.httpclient.HttpException;
import com.pridalio.android.toastappbase.httpclient.HttpResponse;
import com.pridalio.android.toastappbase.httpclient.HttpsRequest;
import com.pridalio.android.toastappbase.preference.Preferences;

import java.net.HttpURLConnection;

class ExtendedLaunchingCheckTask extends LaunchingCheckTask {

    private final BaseLaunchingExListener listener;
    /**
     * Gson target class for the "custom" section; when it is null, the listener receives a null
     * custom object.
     */
    private final Class customType;
    private final HttpsRequest request;

    public ExtendedLaunchingCheckTask(BaseLaunchingExListener listener, Preferences preferences,
                                      String currentVersionName, Class customType, HttpsRequest request) {
        this.listener = listener;
        this.customType = customType;
        this.preferences = preferences;
        this.currentVersionName = currentVersionName;
        this.request = request;
    }

    /**
     * 런칭체크 API 호출 시, Result 응답 실패시에 대한 프로세스 처리
     */
    public void handleFailure(HttpResponse response) {
        if (listener != null) {
            BaseLaunchingError launchingError = toLaunchingError(new HttpException(response));
            listener.onUpdateCheckFailed(launchingError);
        }
    }

    protected void onResponse(HttpResponse response) {
        if (response.getStatusCode() != HttpURLConnection.HTTP_OK) {
            handleFailure(response);
        } else {
            handleSuccess(response.getContent());
        }
    }

    /**
     * 런칭체크 API 호출 시, Result 응답 성공시에 대한 프로세스 처리
     */
    public void handleSuccess(String jsonPayload) {
        if (listener != null) {
            // The payload is kept, not only the base fields, because the "custom" section is read
            // from its raw launching object.
            LaunchingPayload<JsonObject> payload = parsePayload(jsonPayload);

            if (result != null) {
                // A non-null result means validation passed, and validation includes a non-null
                // launching object, so getLaunching() cannot be null here.
                JsonObject customJson = payload.getLaunching().getAsJsonObject("custom");
                Object customObject = null;
                // If the response has no "custom" entry or no customType was given, customObject
                // stays null and success is still reported.
                if (customJson != null && customType != null) {
                    customObject = gson.fromJson(customJson.toString(), customType);
                }
                listener.onUpdateCheckSucceed(result, launchingInfo, customObject);
            } else {
                listener.onUpdateCheckFailed(error);
            }
        }
    }

    // region Overriding methods of AsyncTask
    /**
     * 런칭체크 API를 서버에 호출한다.
     */
    @Override
    protected HttpResponse doInBackground(Object[] voids) {
        return request.doRequest();
    }

    @Override
    protected void onPostExecute(HttpResponse result) {
        onResponse(result);
    }
    // endregion Overriding methods of AsyncTask
}
