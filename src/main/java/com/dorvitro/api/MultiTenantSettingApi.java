/*
 * Retrofit endpoint that fetches tenant information for a domain, wrapped in Payload and Result.
 */
package com.dorvitro.api;

import com.dorvitro.api.response.ResponseTenants;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

import rx.Single;

public interface MultiTenantSettingApi {

    /**
     * The domain argument fills the {domain} path segment.
     */
    @GET("/v2/mapi/tenants/{domain}")
    @Headers("Content-Type: application/json")
    Single<Payload<Result<ResponseTenants>>> tenants(@Path("domain") String domain);
}
