/*
 * Serves tenant settings for one domain through a read-through cache. Each getter returns the
 * locally stored value wrapped in Single.just when one exists. Otherwise it converts the remote
 * RxJava 1 call to an RxJava 2 Single that writes the result to local storage on success. The sync
 * methods instead subscribe to the remote source at once and overwrite the cache with whatever it
 * returns, only logging errors; clearServiceCache runs all of them. The domain given at
 * construction is used for every storage key and for the remote calls that take one.
 */
package com.dorvitro.repository.tenantsetting;

import com.dorvitro.account.ServiceRepository;
import com.dorvitro.api.TenantSettingRemoteDataSource;
import com.dorvitro.entity.ACL;
import com.dorvitro.entity.DorvitroService;
import com.dorvitro.entity.FreeTrialInfo;
import com.dorvitro.entity.MessengerSetting;
import com.dorvitro.entity.PricingPlan;
import com.dorvitro.entity.Subscription;
import com.pridalio.android.toastappbase.log.BaseLog;

import hu.akarnokd.rxjava.interop.RxJavaInterop;
import io.reactivex.Single;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

class TenantSettingRepositoryImpl implements ServiceRepository {

    private final String domain;
    private final TenantSettingRemoteDataSource remoteDataSource;
    private final TenantSettingLocalStorage localStorage;

    TenantSettingRepositoryImpl(String domain, TenantSettingRemoteDataSource remoteDataSource, TenantSettingLocalStorage localStorage) {
        this.domain = domain;
        this.remoteDataSource = remoteDataSource;
        this.localStorage = localStorage;
    }

    @Override
    public void clearServiceCache() {
        // Nothing is deleted here. Each sync starts its own subscription, and a value is replaced
        // only when its remote call succeeds, so a failed call leaves the old cached value in
        // place.
        syncTranslatorEnabled();
        syncVideoChatEnabled();
        syncFreeTrialInfo();
        syncConferencingEnabled();
        syncSubscription();
        syncBlockedServices();
    }

    private void saveTranslatorEnabled(Boolean aBoolean) {
        localStorage.setTranslatorEnabled(domain, aBoolean);
    }


    public void syncTranslatorEnabled() {
        // Errors are only logged, so the stored flag stays as it was.
        remoteDataSource.isTranslatorEnabled()
                .subscribe(this::saveTranslatorEnabled, BaseLog::d);
    }

    private void saveVideoChatEnabled(Boolean aBoolean) {
        localStorage.setCommandEnabled(domain, aBoolean);
    }

    public void syncVideoChatEnabled() {
        // The video chat result is stored as the command flag, which isFreeTrialAvailable reads
        // back.
        remoteDataSource.isVideoChatEnabled()
                .subscribe(this::saveVideoChatEnabled, BaseLog::w);
    }

    private void saveFreeTrialInfo(FreeTrialInfo freeTrialInfo) {
        localStorage.saveFreeTrialInfo(domain, freeTrialInfo);
    }

    public void syncFreeTrialInfo() {
        remoteDataSource.getFreeTrialInfo(domain)
                .subscribe(this::saveFreeTrialInfo, BaseLog::d);
    }

    private void saveConferencingEnabled(Boolean aBoolean) {
        localStorage.setConferencingEnabled(domain, aBoolean);
    }

    public void syncConferencingEnabled() {
        remoteDataSource.isConferencingEnabled()
                .subscribe(this::saveConferencingEnabled, BaseLog::d);
    }

    private void saveSubscriptions(Map<DorvitroService, Subscription> serviceSubscriptionMap) {
        localStorage.saveSubscriptions(domain, serviceSubscriptionMap);
    }

    public void syncSubscription() {
        // The whole service-to-subscription map is written, one storage entry per service, and
        // getPricingPlan later reads from those entries.
        remoteDataSource.getSubscription()
                .subscribe(this::saveSubscriptions, BaseLog::d);
    }

    private void saveBlockedServices(Map<DorvitroService, ACL> blockTargets) {
        localStorage.saveBlockedServices(domain, blockTargets);
    }

    private void syncBlockedServices() {
        remoteDataSource.getBlockedService(domain)
                .subscribe(this::saveBlockedServices, BaseLog::d);
    }

    private static Boolean isFreeOrBusinessPlan(PricingPlan pricingPlan) {
        // Only these two plans count; any other plan gives false.
        return pricingPlan == PricingPlan.FREE_TRIAL || pricingPlan == PricingPlan.BUSINESS;
    }

    @Override
    public Single<Boolean> isServiceEnabled(DorvitroService dorvitroService) {
        // 플랜이 FREE_TRIAL 또는 BUSINESS이고 번역기가 켜져 있어야 사용 가능
        return Single.zip(getPricingPlan(dorvitroService).map(TenantSettingRepositoryImpl::isFreeOrBusinessPlan), loadTranslatorEnabled(), TenantSettingRepositoryImpl::logicalAnd);
    }

    private static Boolean logicalAnd(Boolean v1, Boolean v2) {
        return v1 && v2;
    }

    private Single<Boolean> loadTranslatorEnabled() {
        // A stored 0 is still a cached answer. Only a flag that was never written goes to the
        // remote source, and its result is stored so the next call stays local.
        if (localStorage.hasTranslatorSetting(domain)) {
            return Single.just(localStorage.isTranslatorEnabled(domain));
        } else {
            return RxJavaInterop.toV2Single(remoteDataSource.isTranslatorEnabled())
                    .doOnSuccess(this::cacheTranslatorEnabled);
        }
    }

    private void cacheTranslatorEnabled(Boolean enabled) {
        localStorage.setTranslatorEnabled(domain, enabled);
    }

    @Override
    public Single<Boolean> isFreeTrialAvailable() {
        // Answers from the cached command flag, falling back to the remote video chat flag and
        // caching it, the same pattern as the translator flag.
        if (localStorage.hasCommandSetting(domain)) {
            return Single.just(localStorage.isCommandEnabled(domain));
        } else {
            return RxJavaInterop.toV2Single(remoteDataSource.isVideoChatEnabled())
                    .doOnSuccess(this::cacheVideoChatEnabled);
        }
    }

    private void cacheVideoChatEnabled(Boolean enabled) {
        localStorage.setCommandEnabled(domain, enabled);
    }


    @Override
    public Single<FreeTrialInfo> getFreeTrialInfo() {
        // A null from storage, whether the entry is missing or could not be parsed, triggers the
        // remote fetch.
        FreeTrialInfo cachedFreeTrialInfo = localStorage.getFreeTrialInfo(domain);
        if (cachedFreeTrialInfo != null) {
            return Single.just(cachedFreeTrialInfo);
        } else {
            return RxJavaInterop.toV2Single(remoteDataSource.getFreeTrialInfo(domain))
                    .doOnSuccess(this::cacheFreeTrialInfo);
        }
    }

    private void cacheFreeTrialInfo(FreeTrialInfo remoteFreeTrialInfo) {
        localStorage.saveFreeTrialInfo(domain, remoteFreeTrialInfo);
    }

    @Override
    public Single<MessengerSetting> getMessengerSetting() {
        MessengerSetting cachedMessengerSetting = localStorage.getMessengerSetting(domain);
        if (cachedMessengerSetting != null) {
            return Single.just(cachedMessengerSetting);
        } else {
            return RxJavaInterop.toV2Single(remoteDataSource.getMessengerSettings())
                    .doOnSuccess(this::cacheMessengerSetting);
        }
    }

    private void cacheMessengerSetting(MessengerSetting remoteMessengerSetting) {
        localStorage.saveMessengerSetting(domain, remoteMessengerSetting);
    }

    @Override
    public Single<PricingPlan> getPricingPlan(DorvitroService dorvitroService) {
        // A cached plan is returned without a network call. On a miss the full subscription map is
        // fetched, every service in it is cached, and then the requested service's plan is taken
        // from that map.
        PricingPlan cachedPricingPlan = localStorage.getPricingPlan(domain, dorvitroService);
        if (cachedPricingPlan != null) {
            return Single.just(cachedPricingPlan);
        } else {
            return RxJavaInterop.toV2Single(remoteDataSource.getSubscription())
                    .doOnSuccess(this::cacheSubscriptions)
                    .map(subscription -> getPricingPlanFromSubscriptions(dorvitroService, subscription));
        }
    }

    private void cacheSubscriptions(Map<DorvitroService, Subscription> serviceSubscriptionMap) {
        localStorage.saveSubscriptions(domain, serviceSubscriptionMap);
    }

    private static PricingPlan getPricingPlanFromSubscriptions(DorvitroService service, Map<DorvitroService, Subscription> serviceSubscriptionMap) {
        return serviceSubscriptionMap.get(service).getPricingPlan();
    }

    @Override
    public Single<Boolean> isServiceSubscribed(DorvitroService dorvitroService) {
        // Not cached, so each call asks the remote source. A remote error is replaced by an empty
        // set, so the service then counts as not blocked and the Single emits true.
        return  RxJavaInterop.toV2Single(remoteDataSource.getDownloadBlockedService(domain)
                .onErrorReturn(TenantSettingRepositoryImpl::emptySetOnError))
                .map(blockedServices->isServiceNotBlocked(dorvitroService, blockedServices));
    }

    private static Set<DorvitroService> emptySetOnError(Throwable throwable) {
        return Collections.emptySet();
    }

    private static Boolean isServiceNotBlocked(DorvitroService dorvitroService, Set blockedServices) {
        // True when the service is absent from the set; an empty set, for example, gives true for
        // every service.
        return !blockedServices.contains(dorvitroService);
    }
}
