package com.dorvitro.account;

import com.dorvitro.entity.DorvitroService;
import com.dorvitro.entity.FreeTrialInfo;
import com.dorvitro.entity.MessengerSetting;
import com.dorvitro.entity.PricingPlan;

import io.reactivex.z;

/**
 * Per-service queries answer asynchronously. clearServiceCache is the only synchronous call.
 */
public interface ServiceRepository {
    z<Boolean> isServiceEnabled(DorvitroService service);
    z<PricingPlan> getPricingPlan3(DorvitroService service);
    z<Boolean> isServiceSubscribed(DorvitroService service);
    void clearServiceCache();
    z<Boolean> isFreeTrialAvailable();
    z<FreeTrialInfo> getFreeTrialInfo();
    z<MessengerSetting> getMessengerSetting();
}
