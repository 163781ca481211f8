/*
 * Retrofit interface for two usage reads under /v2/mapi/metering: the current member's detailed
 * usage and the messenger's overall usage. Each is returned as a Single of its own response type.
 */
package com.dorvitro.messenger.data.api;

import com.dorvitro.messenger.data.api.response.DMMemberUsageResponse;
import com.dorvitro.messenger.data.api.response.DMMessengerUsageResponse;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Headers;

public interface MeteringService {

    @GET("/v2/mapi/metering/members/me/detail-usage")
    @Headers("Content-Type: application/json")
    Single<DMMemberUsageResponse> getDetailUsage();

    @GET("/v2/mapi/metering/messenger-usage")
    @Headers("Content-Type: application/json")
    Single<DMMessengerUsageResponse> getMessengerUsage();
}
