/*
 * One push endpoint that returns a Retrofit Call rather than a Single, so callers run it
 * themselves with execute or enqueue.
 */
package com.dorvitro.messenger.data.api;

import com.dorvitro.messenger.data.api.response.DMBaseResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface SessionlessService {
    @GET("/messenger/api/pushok")
    @Headers("Content-Type: application/json")
    Call<DMBaseResponse> push(@Query("memberid") String memberid);
}
