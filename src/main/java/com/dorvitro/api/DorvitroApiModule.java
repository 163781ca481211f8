/*
 * Caches API wrappers so callers share them: one ValidatorApiImpl created on first request, and
 * per Session one tenant-setting and one member data source, each wrapping a client from
 * ApiClientFactory. Caches are keyed by Session alone, so tenantDomain is used only when an entry
 * is first built; a later call with an equal session but another domain returns the first client.
 * Lookups rely on Session's equals and hashCode, and nothing here removes entries.
 */
package com.dorvitro.api;

import com.dorvitro.entity.Session;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class DorvitroApiModule {
    /**
     * Each distinct session adds an entry that stays for the module's lifetime.
     */
    private final Map<Session, TenantSettingRemoteDataSource> settingApiMap = new HashMap<>();
    private final Map<Session, MemberRemoteDataSource> memberApiMap = new HashMap<>();

    private ValidatorApi validatorApi;

    public ValidatorApi getValidatorApi() {
        synchronized (this) {
            // Built lazily once under the module lock, then reused by every caller.
            if (validatorApi == null) {
                validatorApi = new ValidatorApiImpl();
            }
            return validatorApi;
        }
    }

    public TenantSettingRemoteDataSource getSettingApi(String tenantDomain, Session session) {
        synchronized (this) {
            synchronized (settingApiMap) {
                // The check and insert run under both locks, so two threads asking for the same
                // session get the same instance.
                if (!settingApiMap.containsKey(session)) {
                    TenantSettingApi api = ApiClientFactory.create(tenantDomain,
                            TenantSettingApi.class,
                            session);
                    TenantSettingRemoteDataSource apiImpl = new TenantSettingRemoteDataSourceImpl(api);
                    settingApiMap.put(session, apiImpl);
                }
                return settingApiMap.get(session);
            }
        }
    }

    public MemberRemoteDataSource getMemberApi(String tenantDomain, Session session) {
        synchronized (this) {
            synchronized (memberApiMap) {
                // Same caching rule as getSettingApi: the first call for a session fixes the
                // domain its member client targets.
                if (!memberApiMap.containsKey(session)) {
                    MemberApi api = ApiClientFactory.create(tenantDomain,
                            MemberApi.class,
                            session);
                    MemberRemoteDataSource apiImpl = new MemberRemoteDataSourceImpl(api);
                    memberApiMap.put(session, apiImpl);
                }
                return memberApiMap.get(session);
            }
        }
    }
}
