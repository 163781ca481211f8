/*
 * Serves subscription, blocked-download and file-extension settings from a ServiceCache. It goes
 * to TenantSettingDataSource only when the cache lacks the data, and writes each successful
 * response back through doOnSuccess. Each method chooses between cache and network when it is
 * called, not when the Single is subscribed, so a value cached later does not redirect a Single
 * that was already built. Fetching blocked services also records each service's
 * ServiceDownloadBlockedReason in the cache during the map step, before the plain service set is
 * stored.
 */
package com.dorvitro.common.data.repository;

import android.util.Pair;

import com.dorvitro.common.data.servicecache.ServiceCache;
import com.dorvitro.common.data.network.tenantsetting.TenantSettingDataSource;
import com.dorvitro.common.data.model.ForbiddenFileExtension;
import com.dorvitro.common.domain.entities.DorvitroService;
import com.dorvitro.common.domain.entities.ServiceDownloadBlockedReason;
import com.dorvitro.common.domain.entities.Subscription;
import com.dorvitro.common.domain.repository.SubscriptionRepository;

import io.reactivex.Single;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FileRepositoryImpl implements SubscriptionRepository {
    private final ServiceCache tenantSettingCache;
    private final TenantSettingDataSource tenantSettingDataSource;

    private static final Set<Subscription.Plan> businessPlans = new HashSet<>();

    static {
        businessPlans.add(Subscription.Plan.FREE_TRIAL);
        businessPlans.add(Subscription.Plan.BUSINESS);
    }

    public FileRepositoryImpl(TenantSettingDataSource tenantSettingDataSource, ServiceCache tenantSettingServiceCache) {
        this.tenantSettingDataSource = tenantSettingDataSource;
        this.tenantSettingCache = tenantSettingServiceCache;
    }

    /**
     * 1. 캐시에 구독 정보가 존재한다면, 구독 정보를 제공합니다.
     * 2. 캐시에 구독 정보가 존재하지 않는다면, 서버로부터 구독 정보를 요청 후 캐시에 저장합니다.
     */
    @Override
    public Single<Subscription> getSubscription() {
        return tenantSettingCache.hasSubscription() ?
                Single.just(tenantSettingCache.getSubscription())
                :
                tenantSettingDataSource
                        .getSubscription()
                        .doOnSuccess(tenantSettingCache::putSubscription);
    }

    /**
     * 1. 캐시에 정보가 존재한다면, 파라미터로 전달된 서비스가 캐시에 존재하는지를 제공합니다.
     * 2. 캐시에 정보가 존재하지 않는다면, 서버로 부터 파일 다운로드가 금지된 서비스의 목록을 요청합니다.
     * 2-1. 응답을 캐시에 저장하고, 파라미터로 전달된 서비스가 캐시에 존재하는지를 제공합니다.
     */
    @Override
    public Single<Boolean> hasSubscription(DorvitroService dorvitroService) {
        // Resolves to true when the given service is among the blocked-download services. On a
        // cache hit, the cached set is checked directly. Otherwise the reasons are stored, the
        // plain service set is cached via setAvailableServices, and then it is checked. For
        // example, blocked {(DRIVE, r)} gives true for DRIVE and false for MAIL.
        return tenantSettingCache.hasAvailableServices() ?
                Single.just(tenantSettingCache.getAvailableServices())
                        .map(services -> isBlockedByService(dorvitroService, services))
                :
                tenantSettingDataSource.getBlockedServices()
                        .map(this::cacheBlockedServices)
                        .doOnSuccess(tenantSettingCache::setAvailableServices)
                        .map(services -> isBlockedService(dorvitroService, services));
    }

    private static Boolean isBlockedByService(DorvitroService dorvitroService, Set<DorvitroService> services) {
        return services.contains(dorvitroService);
    }

    /**
     * Flattens the pairs into a set of services while storing each reason under its service. An
     * empty response makes a single putBlockedReason(null, null) call instead.
     */
    private Set<DorvitroService> cacheBlockedServices(Set<Pair<DorvitroService, ServiceDownloadBlockedReason>> blockedServices) {
        Set<DorvitroService> services = new HashSet<>();
        if (blockedServices.isEmpty()) {
            tenantSettingCache.putBlockedReason(null, null);
        } else {
            for (Pair<DorvitroService, ServiceDownloadBlockedReason> blockedService : blockedServices) {
                DorvitroService dorvitroService = blockedService.first;
                ServiceDownloadBlockedReason failReason = blockedService.second;
                services.add(dorvitroService);
                tenantSettingCache.putBlockedReason(dorvitroService, failReason);
            }
        }
        return services;
    }

    private static Boolean isBlockedService(DorvitroService dorvitroService, Set<DorvitroService> services) {
        return services.contains(dorvitroService);
    }

    /**
     * 1. 금지된 확장자들의 정보를 요청합니다.
     * 1-1. 에러가 발생한 경우, 빈 컬렉션을 제공합니다.
     * 2. 정보를 바탕으로, 주어진 DorvitroService에 대해 금지된 확장자 목록을 제공합니다.
     */
    @Override
    public Single<Set<String>> getSubscribedServiceNames(DorvitroService dorvitroService, String organizationId) {
        // doOnError runs before onErrorReturn. Any loading error, from the network or from
        // unwrapping, first resets the cached forbidden map to empty and is then replaced by an
        // empty map, so a loading failure reaches the caller as an empty set.
        return loadForbiddenExtensions()
                .doOnError(this::clearForbiddenCache)
                .onErrorReturn(FileRepositoryImpl::emptyForbiddenMap)
                .map(exts -> getExtensionsForService(organizationId, dorvitroService, exts));
    }

    private void clearForbiddenCache(Throwable e) {
        tenantSettingCache.putForbiddenFileExtensions(Collections.emptyMap());
    }

    private static Map<String, ForbiddenFileExtension> emptyForbiddenMap(Throwable throwable) {
        return Collections.emptyMap();
    }

    /**
     * Returns the organization's extensions only when its rule lists this service. For example,
     * with org A -> ({MAIL}, {exe, bat}): A with MAIL gives {exe, bat}, while A with DRIVE, or org
     * B, gives an empty set.
     */
    private static Set getExtensionsForService(String organizationId, DorvitroService dorvitroService, Map<String, ForbiddenFileExtension> exts) {
        if(!exts.containsKey(organizationId)) {
            return Collections.emptySet();
        }
        ForbiddenFileExtension extensionSet = exts.get(organizationId);
        Set<DorvitroService> targetServices = extensionSet.getTargetServices();
        if(targetServices.isEmpty() || !targetServices.contains(dorvitroService)) {
            return Collections.emptySet();
        } else {
            return extensionSet.getExtensions();
        }
    }

    /**
     * An empty cached map counts as not loaded. A response in which no organization forbids
     * anything, or a cache cleared after an error, therefore triggers a new request on the next
     * call.
     */
    private Single<Map<String, ForbiddenFileExtension>> loadForbiddenExtensions() {
        return tenantSettingCache.getForbiddenFileExtensions().isEmpty() ?
                tenantSettingDataSource
                        .getForbiddenFileExtensions()
                        .doOnSuccess(tenantSettingCache::putForbiddenFileExtensions)
                :
                Single.just(tenantSettingCache.getForbiddenFileExtensions());
    }

    /**
     * 1. 캐시에 확장자 정보가 존재한다면, 그 정보를 제공합니다.
     * 2. 캐시에 확장자 정보가 존재하지 않는다면, 서버로부터 요청 후 캐시에 저장합니다.
     */
    @Override
    public Single<Map.Entry<Set<String>, Set<String>>> getServiceNamePairs() {
        // A null cached entry means not yet loaded. Once a response is stored, even one holding
        // two empty sets is served from the cache.
        return tenantSettingCache.getExtensionFilters() != null ?
                Single.just(tenantSettingCache.getExtensionFilters())
                :
                tenantSettingDataSource
                        .getFileExtensions()
                        .doOnSuccess(tenantSettingCache::putExtensionFilters);
    }
}
