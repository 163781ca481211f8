/*
 * Retrofit declarations for the three metering usage requests. Each returns a Single of
 * JsonPayload, which MeteringDataSourceImpl unwraps through PayloadUnwrapper before converting it
 * to MeteringLimit sets.
 */
package com.dorvitro.common.data.network.metering;

import com.dorvitro.common.data.model.response.JsonPayload;
import com.dorvitro.common.data.model.response.metering.ResponseMetering;
import com.dorvitro.common.data.model.response.metering.ResponseProjectMetering;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Path;

public interface MeteringApi {
    @GET("/v2/mapi/metering/usage")
    Single<JsonPayload<ResponseMetering>> getUsage();

    /**
     * The alert=false query is fixed in the path, so callers cannot change it.
     */
    @GET("/v2/mapi/metering/members/me/usage?alert=false")
    Single<JsonPayload<ResponseMetering>> getMemberUsage();

    @GET("/v2/mapi/metering/projects/{projectId}/service-usages/{service}")
    Single<JsonPayload<ResponseProjectMetering>> getProjectServiceUsage(
            @Path("projectId") String projectId,
            @Path("service") String service
    );
}
