/*
 * Retrofit endpoints for member search, bulk fetch by id, single lookup, profile update and the
 * vacation setting, all under /v2/mapi/members. Reads come wrapped in Payload with Results for
 * lists or Result for one item; updates return Completable, which completes or fails but carries
 * no body. The types are RxJava 1, matching the RxJavaCallAdapterFactory that ApiClientFactory
 * registers.
 */
package com.dorvitro.api;

import com.dorvitro.api.request.RequestMember;
import com.dorvitro.api.request.RequestMemberFetch;
import com.dorvitro.api.request.RequestMemberSearch;
import com.dorvitro.api.request.RequestVacation;
import com.dorvitro.api.response.ResponseMember;
import com.dorvitro.api.response.ResponseMemberSearch;
import com.dorvitro.api.response.ResponseVacation;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import rx.Completable;
import rx.Single;

public interface MemberApi {

    @POST("/v2/mapi/members/search")
    Single<Payload<Results<ResponseMemberSearch>>> search(@Body RequestMemberSearch searchRequest);

    @POST("/v2/mapi/members/fetch")
    Single<Payload<Results<ResponseMember>>> fetch(@Body RequestMemberFetch requestMemberFetch);

    /**
     * Retrofit URL-encodes memberId before placing it in the path.
     */
    @GET("/v2/mapi/members/{memberId}")
    Single<Payload<Result<ResponseMember>>> getMember(@Path("memberId") String memberId);

    /**
     * The body is ignored, but DorvitroApiInterceptor still turns failures into errors.
     */
    @PUT("/v2/mapi/members/me")
    Completable updateMember(@Body RequestMember member);

    /**
     * The literal segment common.vacation names the setting being read.
     */
    @GET("/v2/mapi/members/{memberId}/settings/common.vacation")
    Single<Payload<Result<ResponseVacation>>> getVacation(@Path("memberId") String memberId);

    /**
     * Shares the GET path above; the PUT method is what makes it a write of the request body.
     */
    @PUT("/v2/mapi/members/{memberId}/settings/common.vacation")
    Completable updateVacation(@Path("memberId") String memberId, @Body RequestVacation vacation);
}
