/*
 * Wraps the tenant API and the shared account state for the login screens. It turns a user-entered
 * name into a host, queries the tenant, signs in and, when allowed, writes the login into account
 * state. The pricing and ACL fetches pass the host and credentials straight through to the API.
 */
package com.dorvitro.tenant;

import com.dorvitro.account.AccountRepository;
import com.dorvitro.entity.ACL;
import com.dorvitro.entity.DorvitroService;
import com.dorvitro.entity.LoginInfo;
import com.dorvitro.entity.LoginType;
import com.dorvitro.entity.PricingCode;
import com.dorvitro.entity.PricingPlan;
import com.dorvitro.entity.Tenant;

import io.reactivex.Single;

import java.util.Map;

public class LoginRepository {

    private final AccountRepository tenantApi;
    private final com.dorvitro.account.LoginRepository accountManager;

    public LoginRepository(AccountRepository tenantApi, com.dorvitro.account.LoginRepository accountManager) {
        this.tenantApi = tenantApi;
        this.accountManager = accountManager;
    }

    public Single<Tenant> findTenant(LoginType loginType, String name) {
        String host = toDomain(loginType, name);
        return tenantApi.getTenant(host);
    }

    /**
     * Builds the host to query. SERVER names are used as given, unless they end in ".dorvitro.com"
     * or ".gov-dorvitro.com" (case-insensitive), which give "". Other types get their postfix, e.g.
     * "acme" becomes "acme." plus the postfix. A null name throws.
     */
    public String toDomain(LoginType loginType, String name) {
        String host;

        // Only the SERVER branch calls toLowerCase on the name. Other types concatenate it, so for
        // them a null name becomes the text "null" in the host instead of throwing.
        if (loginType == LoginType.SERVER)
            if (name.toLowerCase().endsWith(".dorvitro.com") || name.toLowerCase().endsWith(".gov-dorvitro.com"))
                host = "";
            else
                host = name;
        else
            host = name + "." + loginType.getPostfix();
        return host;
    }

    public Single<Map.Entry<LoginInfo, Map>> loginAndSave(String host, String tenantName, String userName, String password, LoginType loginType, boolean allowLogin) {
        // Saving runs in doOnSuccess, so it happens only after a subscribed sign-in succeeds. An
        // error reaches the subscriber with nothing stored. The entry is emitted whether or not it
        // was saved.
        return tenantApi.getLoginInfoEntry(host, userName, password)
            .doOnSuccess(loginInfoMapEntry -> saveLoginInfo(allowLogin, tenantName, loginType, loginInfoMapEntry));
    }

    private void saveLoginInfo(boolean allowLogin, String tenantName, LoginType loginType, Map.Entry loginInfoMapEntry) {
        // When allowLogin is false, the sign-in result is still returned but account state is left
        // as it was.
        if (allowLogin) {
            accountManager.setTenantName(tenantName);
            accountManager.setLoginType(loginType);
            LoginInfo loginInfo = (LoginInfo)loginInfoMapEntry.getKey();
            accountManager.setLoginInfo(loginInfo);
        }
    }

    /**
     * Only the login history (footprint) is written here.
     */
    public void clearDatabase() { accountManager.resetFootPrints(); }

    public Single<PricingPlan> fetchPricingPlan(String host, String userName, String password) {
        return tenantApi.getPricingPlan(host, userName, password);
    }

    public Single<Map.Entry<PricingCode, PricingPlan>> fetchPricingCode(String host, String userName, String password) {
        return tenantApi.getPricingCodePlan(host, userName, password);
    }

    public Single<Map<DorvitroService, ACL>> fetchServiceAcl(String host, String userName, String password) {
        return tenantApi.getServiceAcls(host, userName, password);
    }

    public String getCurrentMemberId() {
        return accountManager.getMemberId();
    }
}
