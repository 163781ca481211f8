package com.dorvitro.tenant;

import com.dorvitro.account.AccountRepository;

/**
 * The tenants the user has signed into, as the VoIP push handler hands them to
 * MultiTenantItemManager (a MultiTenantRepository).
 */
public class TenantRepository extends MultiTenantRepository {

    public TenantRepository(com.dorvitro.account.MultiTenantRepository multiTenantStore, com.dorvitro.account.LoginRepository accountManager, AccountRepository tenantApi) {
        super(multiTenantStore, accountManager, tenantApi);
    }
}
