/*
 * Adapts the shared login screen for the system account flow that AccountAuthenticator starts. It
 * closes itself when the flow would open a URL or reports a ready tenant, uses the mobile sign-in
 * path, and turns cookie sync off.
 */
package com.dorvitro.auth;

import com.dorvitro.entity.ACL;
import com.dorvitro.entity.DorvitroService;
import com.dorvitro.entity.MultiTenantItem;
import com.dorvitro.entity.PricingCode;
import com.dorvitro.entity.PricingPlan;
import com.dorvitro.login.ui.LoginActivity;

import java.util.Map;

public class SystemLoginActivity extends LoginActivity {
    @Override
    protected void openUrl(String url) {
        finish();
    }

    @Override
    protected void onTenantReady(MultiTenantItem multiTenantItem, PricingCode plan, PricingPlan serviceCodes, Map<DorvitroService, ACL> serviceAcls, String accessToken) {
        finish();
    }

    @Override
    public String getDomainSuffix() {
        return "/auth/mobile/aos/signin?nextUrl=%2F";
    }

    @Override
    protected boolean isCookieSyncEnabled() {
        return false;
    }
}
