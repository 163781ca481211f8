/*
 * Contract for the local cache of tenant settings, keyed by domain on every method. The repository
 * reads it before falling back to the remote source and writes it after remote fetches. Flag
 * getters are paired with has-methods that report whether the flag was ever stored.
 */
package com.dorvitro.repository.tenantsetting;

import com.dorvitro.entity.ACL;
import com.dorvitro.entity.DorvitroService;
import com.dorvitro.entity.FreeTrialInfo;
import com.dorvitro.entity.MessengerSetting;
import com.dorvitro.entity.PricingPlan;
import com.dorvitro.entity.Subscription;

import java.util.Map;

interface TenantSettingLocalStorage {
    // 회의 모듈 이용 여부
    void setConferencingEnabled(String domain, boolean enabled);

    // 플랜 정보
    PricingPlan getPricingPlan(String domain, DorvitroService service);

    // 프리트라이얼 정보
    void saveFreeTrialInfo(String domain, FreeTrialInfo freeTrialInfo);

    // 테넌트 메신저 설정
    void saveMessengerSetting(String domain, MessengerSetting messengerSetting);

    // 번역기 이용 여부
    boolean isTranslatorEnabled(String domain);

    /**
     * Lets callers tell a stored false apart from no value, since isTranslatorEnabled reports
     * false in both cases.
     */
    boolean hasTranslatorSetting(String domain);

    // Command 이용 여부
    boolean isCommandEnabled(String domain);

    /**
     * Same distinction for the command flag, which isCommandEnabled alone cannot make.
     */
    boolean hasCommandSetting(String domain);

    // 테넌트 메신저 설정
    MessengerSetting getMessengerSetting(String domain);

    // 프리트라이얼 정보
    FreeTrialInfo getFreeTrialInfo(String domain);

    void saveSubscriptions(String domain, Map<DorvitroService, Subscription> serviceSubscriptionMap);

    void saveBlockedServices(String domain, Map<DorvitroService, ACL> blockTargets);

    void setTranslatorEnabled(String domain, boolean isEnabled);

    void setCommandEnabled(String domain, boolean videoChatEnabled);
}
