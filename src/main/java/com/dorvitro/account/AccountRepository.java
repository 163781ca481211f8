package com.dorvitro.account;

import com.dorvitro.entity.ACL;
import com.dorvitro.entity.DorvitroService;
import com.dorvitro.entity.LoginInfo;
import com.dorvitro.entity.PricingCode;
import com.dorvitro.entity.PricingPlan;
import com.dorvitro.entity.Session;
import com.dorvitro.entity.Tenant;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.Map;

/**
 * Most queries take tenant id, name and domain together, so pass values that belong to the same
 * tenant.
 */
public interface AccountRepository {
    /**
     * The entry pairs parsed login info with a raw, untyped Map.
     */
    Single<Map.Entry<LoginInfo, Map>> getLoginInfoEntry(String tenantDomain, String sessionKey, String sessionValue);
    Single<PricingPlan> getPricingPlan(String tenantId, String tenantName, String tenantDomain);
    Single<Map.Entry<PricingCode, PricingPlan>> getPricingCodePlan(String tenantId, String tenantName, String tenantDomain);
    Single<Map<DorvitroService, ACL>> getServiceAcls(String tenantId, String tenantName, String tenantDomain);
    Single<Tenant> getTenant(String tenantDomain);
    Completable signOut(String tenantDomain, Session session);

    /**
     * Checks a stored session against the tenant (the same request as getLoginInfoEntry); an
     * expired session fails with an HttpException of code 401.
     */
    default Single<Map.Entry<LoginInfo, Map>> checkSession(String tenantDomain, String sessionKey, String sessionValue) {
        return getLoginInfoEntry(tenantDomain, sessionKey, sessionValue);
    }

    /**
     * Validates a tenant's stored session before it is used again (the same request as
     * getLoginInfoEntry).
     */
    default Single<Map.Entry<LoginInfo, Map>> saveSession(String tenantDomain, String sessionKey, String sessionValue) {
        return getLoginInfoEntry(tenantDomain, sessionKey, sessionValue);
    }
}
