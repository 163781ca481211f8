package com.dorvitro.api;

import com.dorvitro.entity.Session;
import com.dorvitro.entity.Tenant;

import rx.g;

public interface MultiTenantSettingRemoteDataSource {

    /**
     * Resolves the tenant for a domain using the given session.
     */
    g<Tenant> fetchTenant(Session session, String domain);
}
