/*
 * Retrofit declarations for tenant settings: the services in use, the subscription,
 * organization-forbidden file extensions and previewable extensions. Each returns a Single of
 * JsonPayload wrapping either a JsonResults list or a single JsonResult, which
 * TenantSettingDataSourceImpl unwraps and maps.
 */
package com.dorvitro.common.data.network.tenantsetting;

import com.dorvitro.common.data.model.response.JsonPayload;
import com.dorvitro.common.data.model.response.JsonResult;
import com.dorvitro.common.data.model.response.JsonResults;
import com.dorvitro.common.data.model.response.tenantsetting.ResponseFileExtension;
import com.dorvitro.common.data.model.response.tenantsetting.ResponseForbiddenFileExtension;
import com.dorvitro.common.data.model.response.tenantsetting.ResponseService;
import com.dorvitro.common.data.model.response.tenantsetting.ResponseSubscription;

import io.reactivex.Single;

import retrofit2.http.GET;

/**
 * The first two paths start with a slash, so Retrofit resolves them from the host root. The last
 * two have none and resolve against the base URL's path.
 */
public interface TenantSettingApi {
    /**
     * 현재 테넌트가 이용중인 도레이 서비스들의 정보를 요청합니다.
     */
    @GET("/v2/mapi/members/me/services")
    Single<JsonPayload<JsonResults<ResponseService>>> getServices();

    /**
     * 현재 테넌트의 구독 정보를 요청합니다.
     */
    @GET("/v2/mapi/subscription")
    Single<JsonPayload<JsonResult<ResponseSubscription>>> getSubscription();

    /**
     * 조직에서 설정한 금지된 파일 확장자들을 요청합니다.
     */
    @GET("v2/mapi/organizations/*/settings/forbidden-file-extensions")
    Single<JsonPayload<JsonResults<ResponseForbiddenFileExtension>>> getForbiddenFileExtensions();

    /**
     * 미리보기 기능을 지원하는 파일 확장자들을 요청합니다.
     */
    @GET("v2/mapi/preview/file-extensions")
    Single<JsonPayload<JsonResult<ResponseFileExtension>>> getFileExtensions();
}
