/*
 * Retrofit interface for the /v2/mapi endpoints: the current member, a tenant by domain, the
 * organization-chart setting and departments, member lists, and a post by id. Each call returns a
 * Single, so nothing is sent until it is subscribed. When built by MessengerApiClientFactory,
 * these calls subscribe on the io scheduler.
 */
package com.dorvitro.messenger.data.api;

import com.dorvitro.messenger.data.api.response.DMListResponse;
import com.dorvitro.messenger.data.api.response.DMListResponse2;
import com.dorvitro.messenger.data.api.response.DMResponse;
import com.dorvitro.messenger.data.api.response.ResponseDepartment;
import com.dorvitro.messenger.data.api.response.ResponseUseOrganization;
import com.dorvitro.messenger.data.dorvitro.DorvitroResponse;
import com.dorvitro.messenger.data.dorvitro.Post;
import com.dorvitro.messenger.entity.Member;
import com.google.gson.JsonObject;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface DorvitroService {
    @GET("/v2/mapi/members/me")
    @Headers("Content-Type: application/json")
    Single<DMResponse<JsonObject>> me();

    /**
     * Retrofit encodes domain and places it into the URL path.
     */
    @GET("/v2/mapi/tenants/{domain}")
    @Headers("Content-Type: application/json")
    Single<DMResponse<JsonObject>> tenants(@Path("domain") String domain);

    @GET("/v2/mapi/settings/organization-chart")
    @Headers("Content-Type: application/json")
    Single<DMResponse<ResponseUseOrganization>> isOrganizationChartEnabled();

    /**
     * POST with no body, answered by the department list wrapped in DMListResponse.
     */
    @POST("/v2/mapi/departments/fetch-organization-chart")
    @Headers("Content-Type: application/json")
    Single<DMListResponse<ResponseDepartment>> fetchDepartmentList();

    /**
     * Pages through members with page and size query parameters. Its response type,
     * DMListResponse2, differs from the one the department overload uses.
     */
    @GET("/v2/mapi/members")
    @Headers("Content-Type: application/json")
    Single<DMListResponse2<Member>> fetchMemberList(@Query("page") int page, @Query("size") int size);

    /**
     * Overload for one department. It is sent as a POST, yet every argument travels as a query
     * parameter, with includeSubDept written as true or false.
     */
    @POST("/v2/mapi/members/fetch-by-department")
    @Headers("Content-Type: application/json")
    Single<DMListResponse<Member>> fetchMemberList(@Query(value="departmentId") long departmentId,@Query("page") int page,
                                              @Query("size") int size, @Query(value = "includeSubDept") boolean isIncludeSubDept);

    //dorvitro post api
    @GET("/v2/mapi/posts/{post-id}")
    @Headers("Content-Type: application/json")
    Single<DorvitroResponse<Post>> getPostInfo(@Path("post-id") String postId);
}
