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

import rx.a_2;
import rx.g;

/**
 * Each call builds its client through ApiClientFactory, then unwraps the Payload to the Result
 * content.
 */
class ValidatorApiImpl implements ValidatorApi {

    @Override
    public g<ResponseMe> me(String domain, Map<String, String> auth) {
        // After unwrapping, convert fills organizationName before the value is emitted.
        return ApiClientFactory.create(domain, MeApi.class).me(auth)
            .f(Payload::getResult)
            .f(this::convert);
    }

    @Override
    public a_2 signOut(String domain, Session session) {
        // signOut() takes no header map, so the session reaches the request only through the
        // client built here.
        return ApiClientFactory.createSignOutClient(domain, MeApi.class, session).signOut();
    }

    // Fills in the organization name from the referenced organization map.
    private ResponseMe convert(Result<ResponseMe> result) {
        final ResponseMe responseMe = result.content;
        // Only the member's own organization id is requested from the references.
        final Map<String, RefOrganization> organizationMap = result.getParsedReferences(RefOrganization.ORGANIZATION_MAP_KEY, RefOrganization.class, Arrays.asList(responseMe.getOrganizationId()));
        RefOrganization refOrganization = organizationMap.get(responseMe.getOrganizationId());
        // With no entry for the id, organizationName is left unset.
        if (refOrganization != null) {
            responseMe.setOrganizationName(refOrganization.getName());
        }
        return responseMe;
    }

    @Override
    public g<ResponseTenants> tenants(String email) {
        // The email both selects the client and fills the {domain} path segment.
        return ApiClientFactory.create(email, TenantApi.class).tenants(email)
            .f(Payload::getResult)
            .f(Result::getContent);
    }

    @Override
    public g<ResponseSubscription> subscription(String domain, Map<String, String> auth) {
        return ApiClientFactory.create(domain, TenantApi.class).subscription(auth)
            .f(Payload::getResult)
            .f(Result::getContent);
    }

    /**
     * Paths start with '/', so Retrofit resolves them from the host root and drops any base URL
     * path.
     */
    interface MeApi {
        @Headers("Content-Type: application/json")
        @GET("/v2/mapi/members/me")
        g<Payload<Result<ResponseMe>>> me(@HeaderMap Map<String, String> auth);

        @GET("/auth/signout")
        a_2 signOut();
    }

    interface TenantApi {
        @GET("/v2/mapi/subscription")
        g<Payload<Result<ResponseSubscription>>> subscription(@HeaderMap Map<String, String> auth);

        @Headers("Content-Type: application/json")
        @GET("/v2/mapi/tenants/{domain}")
        g<Payload<Result<ResponseTenants>>> tenants(@Path("domain") String tenantDomain);

        /**
         * This one returns Results, a list, unlike the single Result of the other calls.
         */
        @GET("/v2/mapi/members/me/services")
        g<Payload<Results<ResponseMyServices>>> getMyServices(@HeaderMap Map<String, String> auth);
    }

    @Override
    public g<List<ResponseMyServices>> getMyServices(String domain, Map<String, String> auth) {
        return ApiClientFactory.create(domain, TenantApi.class).getMyServices(auth)
            .f(Payload::getResult)
            .f(Results::getContents);
    }

}
