/*
 * Declares the Retrofit endpoints for a channel's notices: posting a notice, removing or reading
 * the top one, and listing recent ones, all under the plural channels route.
 */
package com.dorvitro.messenger.data.channel.api;

import com.dorvitro.messenger.data.NoticeContent;
import com.dorvitro.messenger.data.NoticeContents;
import com.dorvitro.messenger.data.api.request.RequestNotice;
import com.dorvitro.messenger.data.api.response.DMResponse;

import io.reactivex.Completable;
import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Notice Api
 */
public interface NoticeApi {
    /**
     * Registering and unregistering return Completable, so they report only success or failure.
     * The notice state has to be read again with the GET calls below.
     */
    @Headers("Content-Type: application/json")
    @POST("/messenger/v1/api/channels/{channelId}/notices")
    Completable registerNotice(@Path("channelId") String channelId, @Body RequestNotice notice);

    /**
     * The top route is shared: DELETE here clears it and GET below reads it.
     */
    @Headers("Content-Type: application/json")
    @DELETE("/messenger/v1/api/channels/{channelId}/notices/top")
    Completable unregisterNotice(@Path("channelId") String channelId);

    @Headers("Content-Type: application/json")
    @GET("/messenger/v1/api/channels/{channelId}/notices/top")
    Single<DMResponse<NoticeContent>> getCurrentNotice(@Path("channelId") String channelId);

    @Headers("Content-Type: application/json")
    @GET("/messenger/v1/api/channels/{channelId}/notices")
    Single<DMResponse<NoticeContents>> getRecentNotices(@Path("channelId") String channelId);
}
