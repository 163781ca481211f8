/*
 * Central access point for repositories, wiring each one to API data sources from one shared
 * DorvitroApiModule. Login state comes from getTenantContext, and the setting and current-member
 * repositories take the tenant domain and session from it, while getMemberRepository uses a tenant
 * item the caller passes in. All collaborators are static, so every RepositoryHolder instance
 * shares them, and initialization is only a flag that init sets from inside the package. The
 * account repository is created on first request and cached.
 */
package com.dorvitro.repository;

import android.accounts.AccountManager;
import android.content.Context;

import com.dorvitro.account.MemberRepository;
import com.dorvitro.account.LoginRepository;
import com.dorvitro.account.MultiTenantRepository;
import com.dorvitro.account.ServiceRepository;
import com.dorvitro.api.DorvitroApiModule;
import com.dorvitro.api.MemberRemoteDataSource;
import com.dorvitro.api.MultiTenantSettingRemoteDataSourceImpl;
import com.dorvitro.api.TenantSettingRemoteDataSource;
import com.dorvitro.entity.MultiTenantItem;
import com.dorvitro.entity.Session;
import com.dorvitro.repository.c.ManagedTenantStore;
import com.dorvitro.repository.c.AccountTenantStorage;
import com.dorvitro.repository.c.MultiTenantSettingRepositoryImpl;
import com.dorvitro.repository.tenantsetting.TenantSettingRepositoryProvider;
import com.dorvitro.repository.account.AccountManagerProvider;
import com.dorvitro.repository.b.MemberRepositoryProvider;

import java.util.HashSet;
import java.util.Set;

public class RepositoryHolder {

    private static final AccountManagerProvider validatorFactory = new AccountManagerProvider();
    private static final DorvitroApiModule apiModule = new DorvitroApiModule();
    private static final TenantSettingRepositoryProvider settingRepositoryFactory = new TenantSettingRepositoryProvider();
    private static final MemberRepositoryProvider memberRepositoryFactory = new MemberRepositoryProvider();
    /**
     * This set holds at most one repository, because getAccountRepository adds to it only when it
     * is empty.
     */
    private static final Set<MultiTenantRepository> accountRepositories = new HashSet<>();

    /**
     * Only a marker: none of the getters here check it, so repositories can be fetched before init
     * runs.
     */
    private static boolean initialized = false;

    /**
     * Package-private, so only code in this package, such as RepositoryInitProvider, can set the
     * flag.
     */
    static void init() {
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public LoginRepository getTenantContext() {
        return validatorFactory.getAccountManager(apiModule.getValidatorApi());
    }

    public ServiceRepository getSettingRepository() {

        LoginRepository loginRepository = getTenantContext();

        // Domain and session are read at call time, so a repository obtained before a tenant
        // switch keeps the old tenant's values.
        return createSettingRepository(loginRepository.getTenantDomain(), loginRepository.getSession());
    }

    private ServiceRepository createSettingRepository(String domain, Session session) {

        TenantSettingRemoteDataSource settingApi = apiModule.getSettingApi(domain, session);

        return settingRepositoryFactory.getRepository(domain, session, settingApi);
    }

    public MemberRepository getCurrentMemberRepository() {
        LoginRepository loginRepository = getTenantContext();

        return createMemberRepository(loginRepository.getTenantDomain(), loginRepository.getSession());
    }

    public MemberRepository getMemberRepository(MultiTenantItem multiTenantItem) {
        // Lets callers reach members of a tenant other than the current one by using that item's
        // domain and session.
        return createMemberRepository(multiTenantItem.getDomain(), multiTenantItem.getSession());
    }

    private MemberRepository createMemberRepository(String domain, Session session){
        MemberRemoteDataSource memberRemoteDataSource = apiModule.getMemberApi(domain, session);

        return memberRepositoryFactory.getRepository(memberRemoteDataSource);
    }

    public MultiTenantRepository getAccountRepository(Context context) {
        // The first call builds the repository with its context; later calls reuse the cached one
        // and ignore their context.
        if (accountRepositories.isEmpty()) {
            // The account type is passed with the AccountManager to AccountTenantStorage, which
            // uses both for tenant storage.
            String accountType = context.getString(R.string.dorvitro_account_type);
            AccountManager accountManager = AccountManager.get(context);

            accountRepositories.add(new MultiTenantSettingRepositoryImpl(
                    new MultiTenantSettingRemoteDataSourceImpl(),
                    new AccountTenantStorage(accountManager, accountType),
                    new ManagedTenantStore()
            ));
        }
        // Returns the single cached repository.
        return accountRepositories.iterator().next();
    }
}
