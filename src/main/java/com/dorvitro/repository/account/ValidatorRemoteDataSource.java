/*
 * Adapts ValidatorApi calls to the AccountRepository interface, turning each result into an RxJava
 * 2 Single or Completable through RxJavaInterop. Calls that need a session send its value in a
 * parameter map twice: as a SESSION entry and as a SESSION cookie. Responses are then mapped to
 * entities: member info becomes a LoginInfo paired with extra metadata, subscriptions become
 * pricing values, and service lists become a service-to-ACL map. An exception thrown inside a
 * mapping, such as the empty member id check, reaches subscribers as the Single's error.
 */
package com.dorvitro.repository.account;

import android.text.TextUtils;

import com.dorvitro.account.AccountRepository;
import com.dorvitro.api.ValidatorApi;
import com.dorvitro.api.response.ResponseMe;
import com.dorvitro.api.response.ResponseMyServices;
import com.dorvitro.api.response.ResponseSubscription;
import com.dorvitro.api.response.ResponseTenants;
import com.dorvitro.entity.ACL;
import com.dorvitro.entity.DorvitroService;
import com.dorvitro.entity.LoginInfo;
import com.dorvitro.entity.LoginStatus;
import com.dorvitro.entity.LoginType;
import com.dorvitro.entity.PricingCode;
import com.dorvitro.entity.PricingPlan;
import com.dorvitro.entity.Session;
import com.dorvitro.entity.Tenant;
import com.dorvitro.error.DorvitroException;

import hu.akarnokd.rxjava.interop.RxJavaInterop;
import io.reactivex.Single;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ValidatorRemoteDataSource implements AccountRepository {

    private final ValidatorApi validatorApi;

    ValidatorRemoteDataSource(ValidatorApi validatorApi) {
        this.validatorApi = validatorApi;
    }

    @Override
    public Single<Tenant> getTenant(String tenantCode) {
        // The tenant code is passed to the API unchanged; only the id and name of the response are
        // kept.
        return RxJavaInterop.toV2Single(validatorApi.tenants(tenantCode).map(this::toTenant));
    }

    private Tenant toTenant(ResponseTenants responseTenants) {
        return new Tenant(responseTenants.getTenantId(), responseTenants.getTenantName());
    }

    @Override
    public Single<Map.Entry<LoginInfo, Map>> getLoginInfoEntry(String tenantDomain, String sessionKey, String sessionValue) {

        // Only sessionValue is sent: value "abc" yields SESSION=abc and Cookie="SESSION=abc".
        // sessionKey goes only into the Session inside the returned LoginInfo.
        Map<String, String> collectedParameters = new HashMap<>();
        collectedParameters.put("SESSION", sessionValue);
        collectedParameters.put("Cookie", "SESSION=" + sessionValue);

        return RxJavaInterop.toV2Single(
                validatorApi.me(tenantDomain, collectedParameters)
                        .map(me -> toLoginEntry(tenantDomain, sessionKey, sessionValue, me))
        );
    }

    /**
     * The key is the LoginInfo and the value is the nickname map; login keeps only the key.
     */
    private Map.Entry toLoginEntry(String tenantDomain, String sessionKey, String sessionValue, ResponseMe responseMe) {
        LoginInfo loginInfo = toLoginInfo(responseMe, tenantDomain, sessionKey, sessionValue);
        Map extraInfo = toExtraMetaInfo(responseMe);
        return new AbstractMap.SimpleEntry(loginInfo, extraInfo);
    }

    @Override
    public Single<PricingPlan> getPricingPlan(String tenantDomain, String sessionKey, String sessionValue) {

        // Same session parameters as getLoginInfoEntry; only the pricing plan from the
        // subscription response is returned.
        Map<String, String> collectedParameters = new HashMap<>();
        collectedParameters.put("SESSION", sessionValue);
        collectedParameters.put("Cookie", "SESSION=" + sessionValue);

        return RxJavaInterop.toV2Single(
                validatorApi.subscription(tenantDomain, collectedParameters)
                        .map(ResponseSubscription::fetchPricingPlan)
        );

    }

    @Override
    public Single<Map.Entry<PricingCode, PricingPlan>> getPricingCodePlan(String tenantDomain, String sessionKey, String sessionValue) {

        Map<String, String> collectedParameters = new HashMap<>();
        collectedParameters.put("SESSION", sessionValue);
        collectedParameters.put("Cookie", "SESSION=" + sessionValue);

        // Same subscription endpoint as getPricingPlan, but the code and plan are both kept,
        // paired as key and value.
        return RxJavaInterop.toV2Single(
                validatorApi.subscription(tenantDomain, collectedParameters)
                        .map(responses -> toPricingEntry(responses))
        );

    }

    @Override
    public Single<Map<DorvitroService, ACL>> getServiceAcls(String tenantDomain, String sessionKey, String sessionValue) {
        Map<String, String> collectedParameters = new HashMap<>();
        collectedParameters.put("SESSION", sessionValue);
        collectedParameters.put("Cookie", "SESSION=" + sessionValue);

        // Same session map; the returned service list is filtered by toServiceAclMap.
        return RxJavaInterop.toV2Single(
                validatorApi.getMyServices(tenantDomain, collectedParameters)
                        .map(responses -> toServiceAclMap(responses))
        );

    }

    @Override
    public io.reactivex.Completable signOut(final String tenantDomain, final Session session) {
        // The Session object goes to the API unchanged, unlike the calls above, which build a
        // parameter map.
        return RxJavaInterop.toV2Completable(validatorApi.signOut(tenantDomain, session));
    }

    private static Map.Entry toPricingEntry(ResponseSubscription responseSubscription) {
        return new AbstractMap.SimpleEntry(responseSubscription.fetchPricingCode(), responseSubscription.fetchPricingPlan());
    }

    private LoginInfo toLoginInfo(ResponseMe me, String tenantDomain, String sessionKey, String sessionValue) {
        // A response without a member id fails the whole Single with a DorvitroException whose
        // code is -1, so login stores nothing.
        if(TextUtils.isEmpty(me.getMemberId())) {
            throw new DorvitroException("/v2/mapi/members/me",
                    "MemberId is empty",
                    -1);
        }

        // No login type or access token is set here; login applies the caller's type after storing
        // this. The tenant code names the tenant's local database.
        return LoginInfo.builder()
                .status(LoginStatus.LOGIN)
                .defaultOrgId(me.getOrganizationId())
                .defaultOrgName(me.getOrganizationName())
                .enableNewFeature(me.isEnableNewFeature())
                .memberId(me.getMemberId())
                .memberName(me.getName())
                .memberRole(me.getMemberRole())
                .memberEmail(me.getEmailAddress())
                .memberProfileUrl(me.getProfileUrl())
                .session(new Session(sessionKey, sessionValue))
                .tenantId(me.getTenantId())
                .tenantCode(toTenantCode(tenantDomain))
                .tenantDomain(tenantDomain)
                .userCode(me.getUserCode())
                .build();
    }

    /**
     * The tenant code is the first label of a CLOUD or GOV domain ("acme" for
     * "acme.service.example"); a SERVER domain is its own code.
     */
    private static String toTenantCode(String tenantDomain) {
        // Only the CLOUD and GOV postfixes are tried, in that order. The length check rejects a
        // domain equal to ".P". The cut is at the first dot, so "a.b.P" gives "a". A domain that
        // matches neither, including one that is exactly P, is returned whole.
        for (LoginType loginType : new LoginType[]{LoginType.CLOUD, LoginType.GOV}) {
            String postfix = "." + loginType.getPostfix();
            if (tenantDomain.endsWith(postfix) && tenantDomain.length() > postfix.length()) {
                return tenantDomain.substring(0, tenantDomain.indexOf('.'));
            }
        }
        return tenantDomain;
    }

    private Map toExtraMetaInfo(ResponseMe responseMe) {
        Map extraMetaInfo = new HashMap();
        // A null nickname is stored as an empty string, so the map always holds this one key.
        extraMetaInfo.put("com.dorvitro.domain.AccountConstants.EXTRA_META_INFO_NICKNAME",
                responseMe.getNickname() == null ? "" : responseMe.getNickname());
        return extraMetaInfo;
    }

    private Map<DorvitroService, ACL> toServiceAclMap(List<ResponseMyServices> responses) {
        Map<DorvitroService, ACL> serviceAclMap = new HashMap<>();

        // Names without a matching DorvitroService, or not marked as Dorvitro services, are dropped; a
        // repeated service keeps the last ACL; an empty list gives an empty map.
        for(ResponseMyServices responseObject : responses) {
            DorvitroService responseService = ResponseMyServices.findServiceByName(responseObject.getName());
            ACL responseAcl = responseObject.getACL();

            if(responseService != null && responseObject.isDorvitroService()) {
                serviceAclMap.put(responseService, responseAcl);
            }
        }

        return serviceAclMap;
    }
}
