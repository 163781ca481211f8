/*
 * Asks ApiClientFactory for a MultiTenantSettingApi client bound to the domain and session on
 * every call, then queries the tenants endpoint. From the tenant response it keeps only the id and
 * name. Nothing is cached between calls.
 */
package com.dorvitro.api;

import com.dorvitro.entity.Session;
import com.dorvitro.entity.Tenant;

import rx.Single;

public class MultiTenantSettingRemoteDataSourceImpl implements MultiTenantSettingRemoteDataSource {

    @Override
    public Single<Tenant> fetchTenant(Session session, String domain) {
        return ApiClientFactory.create(domain, MultiTenantSettingApi.class, session)
                .tenants(domain)
                .map(Payload::getResult)
                .map(Result::getContent)
                .map(item -> {
                    String id = item.getTenantId();
                    String name = item.getTenantName();
                    return new Tenant(id, name);
                });
    }
}
