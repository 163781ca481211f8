package com.dorvitro.api;

import com.dorvitro.entity.ACL;
import com.dorvitro.entity.DorvitroService;
import com.dorvitro.entity.ForbiddenFileExtension;
import com.dorvitro.entity.FreeTrialInfo;
import com.dorvitro.entity.MessengerSetting;
import com.dorvitro.entity.Subscription;

import java.util.Map;
import java.util.Set;

import rx.g;

/**
 * Tenant setting queries. Only the blocked-service lookups are keyed by tenant id.
 */
public interface TenantSettingRemoteDataSource {

    g<Boolean> isTranslatorEnabled();

    g<Boolean> isVideoChatEnabled();

    g<MessengerSetting> getMessengerSettings();

    g<FreeTrialInfo> getFreeTrialInfo(String subDomain);

    g<Boolean> isConferencingEnabled();

    g<Map<DorvitroService, Subscription>> getSubscription();

    /**
     * Each service name from the services response, mapped to its ACL.
     */
    g<Map<DorvitroService, ACL>> getBlockedService(String tenantId);

    g<Set<DorvitroService>> getUploadBlockedService(String tenantId);

    g<Set<DorvitroService>> getDownloadBlockedService(String tenantId);

    /**
     * Keyed by organization id.
     */
    g<Map<String, ForbiddenFileExtension>> fetchForbiddenFileExtension();
}
