/*
 * Hands out one repository per session, created on first request with a fresh preference-backed
 * storage and kept in a map for later calls. On later calls for the same session, the domain and
 * remote source passed in are ignored and the stored repository is returned.
 */
package com.dorvitro.repository.tenantsetting;

import com.dorvitro.account.ServiceRepository;
import com.dorvitro.api.TenantSettingRemoteDataSource;
import com.dorvitro.entity.Session;

import java.util.HashMap;
import java.util.Map;

public class TenantSettingRepositoryProvider {

    private Map<Session, ServiceRepository> settingRepositoryMap = new HashMap();

    public ServiceRepository getRepository(String domain, Session session, TenantSettingRemoteDataSource remoteDataSource) {
        synchronized (this) {
            if (settingRepositoryMap.get(session) == null) {
                ServiceRepository repository = new TenantSettingRepositoryImpl(domain, remoteDataSource, new PreferenceTenantSettingStorage());
                settingRepositoryMap.put(session, repository);
            }
        }
        return settingRepositoryMap.get(session);

    }
}
