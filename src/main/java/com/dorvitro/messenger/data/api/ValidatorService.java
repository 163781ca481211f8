/*
 * Retrofit interface under /messenger/v1/api/members that fetches Me for the current session and
 * sends a language code.
 */
package com.dorvitro.messenger.data.api;

import com.dorvitro.messenger.data.Me;
import com.dorvitro.messenger.data.api.response.DMListResponse;
import com.dorvitro.messenger.data.api.response.DMResponse;

import io.reactivex.Single;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface ValidatorService {
    @GET("/messenger/v1/api/members/me")
    @Headers("Content-Type: application/json")
    Single<DMResponse<Me>> validate();

    /**
     * Sends the language as a query parameter on a GET. The result entries arrive as untyped maps.
     */
    @GET("/messenger/v1/api/members/lang")
    @Headers("Content-Type: application/json")
    Single<DMListResponse<Map>> putLanguage(@Query("lang") String lang);

}
