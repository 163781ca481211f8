/*
 * Implements ValidatorApi by building a Retrofit client per call through ApiClientFactory, keyed
 * by the given domain, and sending one GET request each time. Each Single unwraps the response
 * envelope with Payload::getResult and then takes its content. The member profile also passes
 * through convert, which adds an organization name. The nested MeApi and TenantApi interfaces hold
 * the endpoint paths and header rules these methods depend on.
 */
package com.dorvitro.api;

import com.dorvitro.api.response.RefOrganization;
import com.dorvitro.api.response.ResponseMe;
import com.dorvitro.api.response.ResponseMyServices;
import com.dorvitro.api.response.ResponseSubscription;
import com.dorvitro.api.response.ResponseTenants;
import com.dorvitro.entity.Session;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.Path;

import rx.Completable;
import rx.Single;

class ValidatorApiImpl implements ValidatorApi {

    @Override
    public Single<ResponseMe> me(String domain, Map<String, String> auth) {
        // The auth map is sent as request headers, and the JSON Content-Type is fixed on the
        // interface method.
        return ApiClientFactory.create(domain, MeApi.class).me(auth)
            .map(Payload::getResult)
            .map(this::convert);
    }

    @Override
    public Completable signOut(String domain, Session session) {
        // Uses a separate factory method that also receives the session; the Completable completes
        // with no payload.
        return ApiClientFactory.createSignOutClient(domain, MeApi.class, session).signOut();
    }

    // Fills in the organization name from the referenced organization map.
    private ResponseMe convert(Result<ResponseMe> result) {
        final ResponseMe responseMe = result.content;
        // Asks the result's references only for the single default organization id, under the
        // organizationMap key.
        final Map<String, RefOrganization> organizationMap = result.getParsedReferences(RefOrganization.ORGANIZATION_MAP_KEY, RefOrganization.class, Arrays.asList(responseMe.getOrganizationId()));
        RefOrganization refOrganization = organizationMap.get(responseMe.getOrganizationId());
        // If no organization matches, the name stays as it was deserialized, so callers must allow
        // an unset name.
        if (refOrganization != null) {
            responseMe.setOrganizationName(refOrganization.getName());
        }
        return responseMe;
    }

    @Override
    public Single<ResponseTenants> tenants(String email) {
        // The email is used both to build the client and as the {domain} path segment of the
        // tenants request.
        return ApiClientFactory.create(email, TenantApi.class).tenants(email)
            .map(Payload::getResult)
            .map(Result::getContent);
    }

    @Override
    public Single<ResponseSubscription> subscription(String domain, Map<String, String> auth) {
        return ApiClientFactory.create(domain, TenantApi.class).subscription(auth)
            .map(Payload::getResult)
            .map(Result::getContent);
    }

    interface MeApi {
        @Headers("Content-Type: application/json")
        @GET("/v2/mapi/members/me")
        Single<Payload<Result<ResponseMe>>> me(@HeaderMap Map<String, String> auth);

        @GET("/auth/signout")
        Completable signOut();
    }

    interface TenantApi {
        @GET("/v2/mapi/subscription")
        Single<Payload<Result<ResponseSubscription>>> subscription(@HeaderMap Map<String, String> auth);

        @Headers("Content-Type: application/json")
        @GET("/v2/mapi/tenants/{domain}")
        Single<Payload<Result<ResponseTenants>>> tenants(@Path("domain") String tenantDomain);

        @GET("/v2/mapi/members/me/services")
        Single<Payload<Results<ResponseMyServices>>> getMyServices(@HeaderMap Map<String, String> auth);
    }

    @Override
    public Single<List<ResponseMyServices>> getMyServices(String domain, Map<String, String> auth) {
        return ApiClientFactory.create(domain, TenantApi.class).getMyServices(auth)
            .map(Payload::getResult)
            .map(Results::getContents);
    }

}
