/*
 * Implements the settings reads on TenantSettingApi. Simple flags unwrap Payload and Result and
 * read one field. The three blocked-service queries share per-tenant in-memory caches filled from
 * the my-services endpoint. getBlockedService answers from the cache and refreshes in the
 * background. The upload and download queries fetch only on first use for a tenant and never
 * refresh afterwards. saveBlockedService always creates or clears all three maps together, so
 * after any successful fetch a tenant has an entry in each cache.
 */
package com.dorvitro.api;

import android.text.TextUtils;

import com.dorvitro.api.response.ResponseCalendarConferencingSetting;
import com.dorvitro.api.response.ResponseForbiddenExtensionFile;
import com.dorvitro.api.response.ResponseMyServices;
import com.dorvitro.api.response.ResponseSubscription;
import com.dorvitro.api.response.ResponseSystemCommand;
import com.dorvitro.api.response.ResponseTenants;
import com.dorvitro.api.response.ResponseTranslatorSetting;
import com.dorvitro.entity.ACL;
import com.dorvitro.entity.DorvitroService;
import com.dorvitro.entity.ForbiddenFileExtension;
import com.dorvitro.entity.FreeTrialInfo;
import com.dorvitro.entity.MessengerSetting;
import com.dorvitro.entity.Subscription;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import rx.Completable;
import rx.Single;

class TenantSettingRemoteDataSourceImpl implements TenantSettingRemoteDataSource {

    /**
     * Caches keyed by tenant id. Each value maps a service to its ACL, and values are mutated in
     * place on refresh.
     */
    private final Map<String, Map<DorvitroService, ACL>> blockedServices = new HashMap<>();
    private final Map<String, Map<DorvitroService, ACL>> fileUploadBlockedServices = new HashMap<>();
    private final Map<String, Map<DorvitroService, ACL>> fileDownloadBlockedServices = new HashMap<>();

    private final TenantSettingApi api;

    /**
     * 24·60·60·1000 = 86,400,000, which still fits in int, so the int multiplication does not
     * overflow before widening.
     */
    private static final long ONE_DAY_IN_MILLS = 24 * 60 * 60 * 1000;

    TenantSettingRemoteDataSourceImpl(TenantSettingApi api) {
        this.api = api;
    }

    @Override
    public Single<Boolean> isTranslatorEnabled() {
        return api.fetchTranslatorSetting()
                .map(Payload::getResult)
                .map(Result::getContent)
                .map(ResponseTranslatorSetting::isTranslatorEnabled);
    }

    @Override
    public Single<Boolean> isVideoChatEnabled() {
        return api.fetchSystemCommand()
                .map(Payload::getResult)
                .map(Result::getContent)
                .map(ResponseSystemCommand::getSystemCommandSetting)
                .map(setting -> setting.isEnabled() && setting.isRoundee());
    }

    @Override
    public Single<MessengerSetting> getMessengerSettings() {
        return api.getMessengerSetting()
                .map(Payload::getResult)
                .map(Result::getContent)
                .map(SettingMapper::convert);
    }

    @Override
    public Single<FreeTrialInfo> getFreeTrialInfo(String subDomain) {
        return api.tenants(subDomain)
                .map(Payload::getResult)
                .map(Result::getContent)
                .map(this::convert);
    }

    @Override
    public Single<Boolean> isConferencingEnabled() {
        return api.calendarConferencingEnabled()
                .map(Payload::getResult)
                .map(Result::getContent)
                .map(ResponseCalendarConferencingSetting::isConferencingEnabled);
    }

    @Override
    public Single<Map<DorvitroService, Subscription>> getSubscription() {
        return api.subscription()
                .map(Payload::getResult)
                .map(Result::getContent)
                .map(ResponseSubscription::getSubscriptionMap);
    }

    @Override
    public Single<Map<DorvitroService, ACL>> getBlockedService(String tenantId) {


        // Cached case: starts a fire-and-forget refresh whose errors are swallowed, and returns
        // the current map at once. The refresh clears and refills this same map object, so a
        // caller holding it sees it change.
        if (blockedServices.get(tenantId) != null) {
            // 블럭된 서비스가 따로 있음에도 local 정보를 불러오지만 정보 업데이트를 위해서 acl api 호출함
            getMyServices(tenantId).onErrorComplete().subscribe();
            return Single.just(blockedServices.get(tenantId));
        } else {
            // Uncached case: waits for the fetch, then returns the map it stored, so an API error
            // reaches the caller.
            return getMyServices(tenantId)
                    .toSingle(() -> blockedServices.get(tenantId));
        }
    }

    @Override
    public Single<Set<DorvitroService>> getUploadBlockedService(String tenantId) {
        if (fileUploadBlockedServices.get(tenantId) != null) {
            // Returns a keySet view of the cached map. Later refreshes through getBlockedService
            // clear and refill it.
            return Single.just(fileUploadBlockedServices.get(tenantId).keySet());
        } else {
            // After a successful fetch the map exists even if no upload feature came back, so the
            // result is an empty set rather than null.
            return getMyServices(tenantId).toSingle(() -> fileUploadBlockedServices.get(tenantId).keySet());
        }
    }

    @Override
    public Single<Set<DorvitroService>> getDownloadBlockedService(String tenantId) {
        if (fileDownloadBlockedServices.get(tenantId) != null) {
            return Single.just(fileDownloadBlockedServices.get(tenantId).keySet());
        } else {
            return getMyServices(tenantId).toSingle(() -> fileDownloadBlockedServices.get(tenantId).keySet());
        }
    }

    @Override
    public Single<Map<String, ForbiddenFileExtension>> fetchForbiddenFileExtension() {
        return api.fetchForbiddenFileExtension()
                .map(Payload::getResult)
                .map(Results::getContents)
                .map(this::convertForbiddenFileExtension);
    }

    /**
     * Fetches the services and stores them in the caches as a side effect. The list itself is
     * discarded.
     */
    private Completable getMyServices(String tenantId) {
        return api.getMyServices()
                .map(Payload::getResult)
                .map(Results::getContents)
                .doOnSuccess(responseMyServices -> saveBlockedService(tenantId, responseMyServices))
                .toCompletable();
    }

    /**
     * If all three maps exist for the tenant they are cleared and reused, so entries absent from
     * the new response disappear. Otherwise three fresh maps are registered.
     */
    private void saveBlockedService(String tenantId, List<ResponseMyServices> responseMyServices) {
        Map<DorvitroService, ACL> blockedServiceMap = blockedServices.get(tenantId);
        Map<DorvitroService, ACL> fileUploadBlockedServiceMap = fileUploadBlockedServices.get(tenantId);
        Map<DorvitroService, ACL> fileDownloadBlockedServiceMap = fileDownloadBlockedServices.get(tenantId);
        if (blockedServiceMap != null && fileUploadBlockedServiceMap != null && fileDownloadBlockedServiceMap != null) {
            blockedServiceMap.clear();
            fileUploadBlockedServiceMap.clear();
            fileDownloadBlockedServiceMap.clear();
        } else {
            blockedServiceMap = new HashMap<>();
            fileUploadBlockedServiceMap = new HashMap<>();
            fileDownloadBlockedServiceMap = new HashMap<>();
            blockedServices.put(tenantId, blockedServiceMap);
            fileUploadBlockedServices.put(tenantId, fileUploadBlockedServiceMap);
            fileDownloadBlockedServices.put(tenantId, fileDownloadBlockedServiceMap);
        }

        // Entries with an unknown service name or no ACL are skipped. Each remaining entry lands
        // in at most one map, checked in the order whole service, download, upload. A download
        // feature for a known service with an ACL goes only to the download map.
        for (ResponseMyServices responseMyService : responseMyServices) {
            DorvitroService service = ResponseMyServices.findServiceByName(responseMyService.getName());
            ACL acl = responseMyService.getACL();

            if (acl == null || service == null) {
                continue;
            }

            if (responseMyService.isDorvitroService()) {
                blockedServiceMap.put(service, acl);
            } else if (responseMyService.isDownloadFeature()) {
                fileDownloadBlockedServiceMap.put(service, acl);
            } else if (responseMyService.isUploadFeature()) {
                fileUploadBlockedServiceMap.put(service, acl);
            }
        }
    }

    /**
     * Builds free-trial info from the tenant response. An empty or missing second expiry leaves
     * expiredAt null and keeps the notice flag.
     */
    private FreeTrialInfo convert(ResponseTenants responseTenants) {
        boolean conversionNoticeFlag = responseTenants.isConversionNoticeFlag();
        Date expiredAt = null;
        try {
            if (!TextUtils.isEmpty(responseTenants.getSecondExpiredAt())) {
                // The yyyy-MM-dd text parses to midnight in the device's default time zone; the
                // locale affects only formatting symbols.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
                //noinspection ConstantConditions
                expiredAt = simpleDateFormat.parse(responseTenants.getSecondExpiredAt());
                // the expiry is taken as one day before the returned date
                expiredAt.setTime(expiredAt.getTime() - ONE_DAY_IN_MILLS);
            }
        } catch (ParseException ignored) {
            // parse threw before assigning, so expiredAt is still null and the notice is
            // suppressed.
            conversionNoticeFlag = false;
        }

        return FreeTrialInfo.builder()
                .showConversionNotice(conversionNoticeFlag)
                .expiredAt(expiredAt)
                .build();
    }

    /**
     * Maps each organization id to its forbidden extensions and target services. A null or empty
     * list gives an empty map, entries without a value are skipped, and a repeated organization id
     * keeps the last entry.
     */
    private Map<String, ForbiddenFileExtension> convertForbiddenFileExtension(List<ResponseForbiddenExtensionFile> responseForbiddenExtensionFiles) {
        Map<String, ForbiddenFileExtension> map = new HashMap<>();
        if (responseForbiddenExtensionFiles == null || responseForbiddenExtensionFiles.isEmpty()) {
            return map;
        }

        for (ResponseForbiddenExtensionFile responseForbiddenExtensionFile : responseForbiddenExtensionFiles) {
            String organizationId = responseForbiddenExtensionFile.getOrganizationId();
            if (responseForbiddenExtensionFile.getValue() == null) {
                continue;
            }

            Set<String> extensions = responseForbiddenExtensionFile.getValue().getExtensions();
            Set<DorvitroService> targetService = createForbiddenTargetServices(responseForbiddenExtensionFile.getValue().getServices());
            map.put(organizationId, new ForbiddenFileExtension(targetService, extensions));
        }

        return map;
    }

    /**
     * Each true flag adds its service, checking six services in all. Null services give an
     * immutable empty set, while the built set is a mutable HashSet.
     */
    private Set<DorvitroService> createForbiddenTargetServices(ResponseForbiddenExtensionFile.Services services) {
        if (services == null) {
            return Collections.emptySet();
        }

        Set<DorvitroService> serviceSet = new HashSet<>();

        if (services.isProject()) {
            serviceSet.add(DorvitroService.PROJECT);
        }

        if (services.isMail()) {
            serviceSet.add(DorvitroService.MAIL);
        }

        if (services.isCalendar()) {
            serviceSet.add(DorvitroService.CALENDAR);
        }

        if (services.isDrive()) {
            serviceSet.add(DorvitroService.DRIVE);
        }

        if (services.isWiki()) {
            serviceSet.add(DorvitroService.WIKI);
        }

        if (services.isMessenger()) {
            serviceSet.add(DorvitroService.MESSENGER);
        }

        return serviceSet;
    }
}
