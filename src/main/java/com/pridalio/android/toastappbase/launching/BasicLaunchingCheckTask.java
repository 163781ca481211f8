/*
 * Runs one launching-check HTTPS request off the main thread through AsyncTask and turns the
 * response into a listener callback. doInBackground only performs the request. onPostExecute
 * passes the response to onResponse, which splits on status 200. The shared LaunchingCheckTask
 * base does the parsing, version comparison and error mapping, and it fills the result, error and
 * launchingInfo fields that the success path reads right after parsePayload.
 */
package com.pridalio.android.toastappbase.launching;

import com.pridalio.android.toastappbase.httpclient.HttpException;
import com.pridalio.android.toastappbase.httpclient.HttpResponse;
import com.pridalio.android.toastappbase.httpclient.HttpsRequest;
import com.pridalio.android.toastappbase.preference.Preferences;

import java.net.HttpURLConnection;

class BasicLaunchingCheckTask extends LaunchingCheckTask {

    private final BaseLaunchingListener listener;
    private final HttpsRequest request;

    /**
     * The base class declares preferences and currentVersionName but never assigns them, so this
     * constructor must set both before execute. The suppress-interval checks read preferences, and
     * the version comparison reads currentVersionName.
     */
    public BasicLaunchingCheckTask(BaseLaunchingListener listener, Preferences preferences,
                                   String currentVersionName, HttpsRequest request) {
        this.listener = listener;
        this.preferences = preferences;
        this.currentVersionName = currentVersionName;
        this.request = request;
    }

    /**
     * 런칭체크 API 호출 시, Result 응답 실패시에 대한 프로세스 처리
     */
    private void handleFailure(HttpResponse response) {
        if (listener != null) {
            // toLaunchingError maps the status code to BadRequest, Unauthorized, NotFound or
            // InternalServerError, and falls back to UnknownError.
            BaseLaunchingError launchingError = toLaunchingError(new HttpException(response));
            listener.onUpdateCheckFailed(launchingError);
        }
    }

    /**
     * 런칭체크 API 호출 시, Result 응답 성공시에 대한 프로세스 처리
     */
    private void handleSuccess(String jsonPayload) {
        if (listener != null) {
            parsePayload(jsonPayload);

            // A null result means parsePayload failed validation or version parsing, and in both
            // cases it has already set error.
            if (result != null) {
                listener.onUpdateCheckSucceed(result, launchingInfo);
            } else {
                listener.onUpdateCheckFailed(error);
            }
        }
    }

    protected void onResponse(HttpResponse response) {
        if (response.getStatusCode() != HttpURLConnection.HTTP_OK) {
            handleFailure(response);
        } else {
            handleSuccess(response.getContent());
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
