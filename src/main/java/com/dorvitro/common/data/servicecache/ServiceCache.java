package com.dorvitro.common.data.servicecache;

import com.dorvitro.common.data.model.ForbiddenFileExtension;
import com.dorvitro.common.domain.entities.DorvitroService;
import com.dorvitro.common.domain.entities.ServiceDownloadBlockedReason;
import com.dorvitro.common.domain.entities.Subscription;

import java.util.Map;
import java.util.Set;

/**
 * Per-organization cache of available services, block reasons, subscription and file-extension
 * rules. In ServiceCacheImpl, service and forbidden-extension getters return an empty collection
 * when nothing was set and getExtensionFilters returns null, so hasAvailableServices is how to
 * tell unset from set but empty.
 */
public interface ServiceCache {
    /**
     * 서비스가 어떤 이유에서 차단이 되었는지 설정한다. service나 reason이 null일 경우 기존 차단 상태를 유지한다
     */
    void putBlockedReason(DorvitroService service, ServiceDownloadBlockedReason reason);

    /**
     * Organization 내에서 사용 가능한 Service set을 설정한다.
     */
    void setAvailableServices(Set<DorvitroService> services);

    /**
     * 해당 Organization 내에서 사용 가능한 Service set이 설정되었는지 체크한다
     */
    boolean hasAvailableServices();

    /**
     * Organization 내에서 사용 가능한 Service set을 반환한다
     */
    Set<DorvitroService> getAvailableServices();

    /**
     * Subscription 정보가 설정되어 있는지 확인한다
     */
    boolean hasSubscription();

    /**
     * Organization 의 Subscription 정보를 가져온다 (저장되지 않는다)
     */
    Subscription getSubscription();

    /**
     * Organization의 Subscription 정보를 설정한다 (저장되지 않는다)
     */
    void putSubscription(Subscription subscription);

    /**
     * Organization의 금지된 파일 확장자 목록을 설정한다
     */
    void putForbiddenFileExtensions(Map<String, ForbiddenFileExtension> extensions);

    /**
     * Organization의 금지된 파일 확장자 목록을 가져온다
     */
    Map<String, ForbiddenFileExtension> getForbiddenFileExtensions();

    /**
     * 각 Organization의 확장자 필터 정보를 설정한다
     */
    void putExtensionFilters(Map.Entry<Set<String>, Set<String>> entry);

    /**
     * 각 Organization의 확장자 필터 정보를 가져온다
     */
    Map.Entry<Set<String>, Set<String>> getExtensionFilters();
}
