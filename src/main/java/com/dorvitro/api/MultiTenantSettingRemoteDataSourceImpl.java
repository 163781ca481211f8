package com.dorvitro.api;

import com.dorvitro.entity.Session;
import com.dorvitro.entity.Tenant;

import rx.g;

public class MultiTenantSettingRemoteDataSourceImpl implements MultiTenantSettingRemoteDataSource {

    @Override
    public g<Tenant> fetchTenant(Session session, String domain) {
        // A client is created on every call for this domain and session, so the request goes to
        // that domain. Only the tenant id and name are kept.
        return ApiClientFactory.create(domain, MultiTenantSettingApi.class, session)
                .tenants(domain)
                .f(Payload::getResult)
                .f(Result::getContent)
                .f(item -> {
                    String id = item.getTenantId();
                    String name = item.getTenantName();
                    return new Tenant(id, name);
                });
    }
}
