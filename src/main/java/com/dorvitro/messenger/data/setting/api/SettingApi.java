/*
 * Declares Retrofit endpoints for member settings: stream push and VoIP preferences, general
 * member preferences by category, supported translation languages, organization and personal
 * profile settings, and profile image upload. Retrofit builds the implementation, and a request
 * runs only when its Completable or Single is subscribed. Reads wrap one item in DMResponse or a
 * list in DMListResponse. The push-setting write and the upload report only completion or error.
 */
package com.dorvitro.messenger.data.setting.api;

import com.dorvitro.messenger.data.Preference;
import com.dorvitro.messenger.data.ProfileSettings;
import com.dorvitro.messenger.data.ProjectPreference;
import com.dorvitro.messenger.data.SupportLanguage;
import com.dorvitro.messenger.data.api.request.RequestPreferences;
import com.dorvitro.messenger.data.api.request.RequestStreamPushPreference;
import com.dorvitro.messenger.data.api.request.RequestVoipPreferences;
import com.dorvitro.messenger.data.api.response.DMListResponse;
import com.dorvitro.messenger.data.api.response.DMResponse;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface SettingApi {
    @Headers("Content-Type: application/json")
    @PUT("/messenger/membership/api/members/settings/stream.push")
    Completable setStreamPushPreference(@Body RequestStreamPushPreference requestStreamPushPreference);

    @Headers("Content-Type: application/json")
    @GET("/messenger/v1/api/translate/supportlanguages")
    Single<DMListResponse<SupportLanguage>> getSupportLanguages();

    @Headers("Content-Type: application/json")
    @GET("/messenger/membership/api/members/settings/stream.push")
    Single<DMResponse<ProjectPreference>> streamPushPreference();

    /**
     * Retrofit turns the list into one categories parameter per element, so ["a", "b"] becomes
     * categories=a&categories=b, and an empty list adds none.
     */
    @Headers("Content-Type: application/json")
    @GET("/messenger/v1/api/member/preferences")
    Single<DMListResponse<Preference>> memberPreferences(@Query("categories") List<String> categories);

    /**
     * Sends the whole list as one JSON array body and returns the resulting preference list.
     */
    @Headers("Content-Type: application/json")
    @POST("/messenger/v1/api/member/preferences")
    Single<DMListResponse<Preference>> setMemberPreferences(@Body List<RequestPreferences> requestPreferencesList);

    @Headers("Content-Type: application/json")
    @POST("/messenger/v1/api/members/preferences/voip")
    Single<DMResponse<Preference>> setVoipPreferences(@Body RequestVoipPreferences requestVoipPreferences);

    /**
     * The exclamation mark is literal path text, so orgId "42" yields
     * organizations/!42/settings/general.
     */
    @Headers("Content-Type: application/json")
    @GET("/messenger/membership/api/organizations/!{orgId}/settings/general")
    Single<DMResponse<ProfileSettings>> getOrganizationProfileSettings(@Path("orgId") String orgId);

    /**
     * Same payload type as the organization call, but under a different path root and the
     * personal.profile section.
     */
    @Headers("Content-Type: application/json")
    @GET("/v2/mapi/organizations/!{orgId}/settings/personal.profile")
    Single<DMResponse<ProfileSettings>> getPersonalProfileSettings(@Path("orgId") String orgId);

    /**
     * Has no fixed JSON header, so Retrofit supplies the multipart content type, and the three
     * parts go out in parameter order.
     */
    @Multipart
    @POST("/messenger/membership/api/profile-image/{memberId}")
    Completable uploadProfileImage(@Path("memberId") String memberId,
                            @Part MultipartBody.Part fileName,
                            @Part MultipartBody.Part fileSize,
                            @Part MultipartBody.Part uploadFile);
}
