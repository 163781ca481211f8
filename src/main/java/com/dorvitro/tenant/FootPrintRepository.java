package com.dorvitro.tenant;

import com.dorvitro.entity.LoginFootPrint;
import com.dorvitro.entity.LoginType;

import io.reactivex.Single;

import java.util.List;

public class FootPrintRepository {

    private final com.dorvitro.account.LoginRepository accountManager;

    public FootPrintRepository(com.dorvitro.account.LoginRepository accountManager) {
        this.accountManager = accountManager;
    }

    /**
     * Single.just reads the footprints right away, when this is called, not on subscription.
     */
    public Single<List<LoginFootPrint>> getFootPrints() {
        return Single.just(accountManager.getFootPrints());
    }

    /**
     * The target (the domain for SERVER, the tenant code for the others) is stored as the tenant
     * code, then the login type.
     */
    public void setLoginTarget(LoginType loginType, String target) {
        if (loginType == LoginType.SERVER)
            accountManager.setTenantCode(target);
        else
            accountManager.setTenantCode(target);

        accountManager.setLoginType(loginType);
    }

    public void clear() { accountManager.clear(); }
}
