/*
 * Contract for reading tenant settings: feature flags, messenger limits, free-trial info,
 * subscriptions by service, blocked services per tenant (whole service, upload, download) and
 * forbidden file extensions.
 */
package com.dorvitro.api;

import com.dorvitro.entity.ACL;
import com.dorvitro.entity.DorvitroService;
import com.dorvitro.entity.ForbiddenFileExtension;
import com.dorvitro.entity.FreeTrialInfo;
import com.dorvitro.entity.MessengerSetting;
import com.dorvitro.entity.Subscription;

import java.util.Map;
import java.util.Set;

import rx.Single;

public interface TenantSettingRemoteDataSource {

    Single<Boolean> isTranslatorEnabled();

    Single<Boolean> isVideoChatEnabled();

    Single<MessengerSetting> getMessengerSettings();

    Single<FreeTrialInfo> getFreeTrialInfo(String subDomain);

    Single<Boolean> isConferencingEnabled();

    Single<Map<DorvitroService, Subscription>> getSubscription();

    /**
     * Results are keyed by tenant id, and each maps a blocked service to its ACL.
     */
    Single<Map<DorvitroService, ACL>> getBlockedService(String tenantId);

    Single<Set<DorvitroService>> getUploadBlockedService(String tenantId);

    Single<Set<DorvitroService>> getDownloadBlockedService(String tenantId);

    /**
     * The map key is the organization id.
     */
    Single<Map<String, ForbiddenFileExtension>> fetchForbiddenFileExtension();
}
