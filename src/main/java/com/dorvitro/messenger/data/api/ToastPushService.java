/*
 * Retrofit interface that registers and deletes push tokens under an app key and returns the raw
 * response bodies.
 */
package com.dorvitro.messenger.data.api;

import com.dorvitro.messenger.data.api.request.RequestToastPushToken;

import io.reactivex.Single;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ToastPushService {

    /**
     * The path has no leading "/", so it resolves against the base URL's path rather than the host
     * root.
     */
    @Headers("Content-Type: application/json")
    @POST("push/v2.3/appkeys/{appkey}/tokens")
    Single<ResponseBody> updatePushToken(@Path("appkey") String appKey,
                                    @Body RequestToastPushToken pushToken);

    /**
     * Deletes a token by placing the token itself in the URL path.
     */
    @Headers("Content-Type: application/json")
    @DELETE("push/v2.3/appkeys/{appkey}/tokens/{token}")
    Single<ResponseBody> deletePushToken(@Path("appkey") String appKey,
                                    @Path("token") String token);
}
