/*
 * Looks up the Tenant that serves a domain, for a given session.
 */
package com.dorvitro.api;

import com.dorvitro.entity.Session;
import com.dorvitro.entity.Tenant;

import rx.Single;

public interface MultiTenantSettingRemoteDataSource {

    Single<Tenant> fetchTenant(Session session, String domain);
}
