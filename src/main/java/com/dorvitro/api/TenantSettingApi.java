/*
 * Retrofit endpoints for tenant-wide settings: subscription, the current member's services,
 * translator, system channel commands, messenger and calendar general settings, tenant info by
 * domain, and forbidden file extensions. Single objects come as Payload of Result, and lists as
 * Payload of Results. TenantSettingRemoteDataSourceImpl unwraps each response and converts it to
 * entities.
 */
package com.dorvitro.api;

import com.dorvitro.api.response.ResponseCalendarConferencingSetting;
import com.dorvitro.api.response.ResponseForbiddenExtensionFile;
import com.dorvitro.api.response.ResponseMessengerSetting;
import com.dorvitro.api.response.ResponseMyServices;
import com.dorvitro.api.response.ResponseSubscription;
import com.dorvitro.api.response.ResponseSystemCommand;
import com.dorvitro.api.response.ResponseTenants;
import com.dorvitro.api.response.ResponseTranslatorSetting;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

import rx.Single;

public interface TenantSettingApi {

    @GET("/v2/mapi/subscription")
    Single<Payload<Result<ResponseSubscription>>> subscription();

    /**
     * This services list is what the data source turns into the per-tenant blocked-service caches.
     */
    @GET("/v2/mapi/members/me/services")
    Single<Payload<Results<ResponseMyServices>>> getMyServices();

    @GET("/v2/mapi/settings/translator")
    @Headers("Content-Type: application/json")
    Single<Payload<Result<ResponseTranslatorSetting>>> fetchTranslatorSetting();

    @GET("/v2/mapi/settings/system-channel-commands")
    @Headers("Content-Type: application/json")
    Single<Payload<Result<ResponseSystemCommand>>> fetchSystemCommand();

    @GET("/v2/mapi/settings/messenger.general")
    @Headers("Content-Type: application/json")
    Single<Payload<Result<ResponseMessengerSetting>>> getMessengerSetting();

    @GET("/v2/mapi/settings/calendar.general")
    @Headers("Content-Type: application/json")
    Single<Payload<Result<ResponseCalendarConferencingSetting>>> calendarConferencingEnabled();

    /**
     * The same path as MultiTenantSettingApi's tenants call, but without the explicit Content-Type
     * header.
     */
    @GET("/v2/mapi/tenants/{domain}")
    Single<Payload<Result<ResponseTenants>>> tenants(@Path("domain") String domain);

    /**
     * A relative path with a literal * segment; Retrofit resolves it against the client's base
     * URL.
     */
    @GET("v2/mapi/organizations/*/settings/forbidden-file-extensions")
    Single<Payload<Results<ResponseForbiddenExtensionFile>>> fetchForbiddenFileExtension();
}
