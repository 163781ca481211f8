package com.dorvitro.tenant;

import com.dorvitro.account.AccountRepository;

/**
 * The tenants the user has signed into, as the application hands them to MultiTenantItemManager
 * (a MultiTenantRepository).
 */
public class MultiTenantSource extends MultiTenantRepository {

    public MultiTenantSource(com.dorvitro.account.MultiTenantRepository multiTenantStore, com.dorvitro.account.LoginRepository accountManager, AccountRepository tenantApi) {
        super(multiTenantStore, accountManager, tenantApi);
    }
}
