/*
 * Declares per-service queries (enabled, subscribed, pricing plan) and tenant-wide free-trial and
 * messenger-setting lookups, each returned as a Single. refreshTenantSettings is a default method
 * that does nothing but call clearServiceCache.
 */
package com.dorvitro.account;

import com.dorvitro.entity.DorvitroService;
import com.dorvitro.entity.FreeTrialInfo;
import com.dorvitro.entity.MessengerSetting;
import com.dorvitro.entity.PricingPlan;

import io.reactivex.Single;

public interface ServiceRepository {
    Single<Boolean> isServiceEnabled(DorvitroService service);
    Single<PricingPlan> getPricingPlan(DorvitroService service);
    Single<Boolean> isServiceSubscribed(DorvitroService service);
    void clearServiceCache();
    Single<Boolean> isFreeTrialAvailable();
    Single<FreeTrialInfo> getFreeTrialInfo();
    Single<MessengerSetting> getMessengerSetting();

    /**
     * Fetches the tenant settings again and stores them (clearServiceCache).
     */
    default void refreshTenantSettings() {
        clearServiceCache();
    }
}
