package com.dorvitro.common.data.network.tenantsetting;

import android.util.Pair;

import com.dorvitro.common.data.model.ForbiddenFileExtension;
import com.dorvitro.common.domain.entities.DorvitroService;
import com.dorvitro.common.domain.entities.ServiceDownloadBlockedReason;
import com.dorvitro.common.domain.entities.Subscription;

import io.reactivex.Single;

import java.util.Map;
import java.util.Set;

/**
 * Tenant settings read from the server. In getFileExtensions, the entry key holds extensions
 * accepted by FileNameUtil.hasExtension and the value holds the remaining ones.
 */
public interface TenantSettingDataSource {
    /**
     * 현재 테넌트의 구독 정보를 요청합니다.
     * 네트워크 에러가 발생할 수 있습니다.
     */
    Single<Subscription> getSubscription();

    /**
     * {@code Map(key=조직 아이디, value=금지된 파일 확장자들)}를 제공합니다.
     * 금지된 파일 확장자가 설정되지 않았다면, 빈 컬렉션을 제공합니다.
     */
    Single<Map<String, ForbiddenFileExtension>> getForbiddenFileExtensions();

    /**
     * 파일 다운로드가 차단된 서비스들과 그에 해당하는 {@code ServiceDownloadBlockedReason}의 쌍들을 제공합니다.
     * 파일 다운로드를 요청한 {@code DorvitroService}가 해당 쌍의 서비스라면 파일을 다운로드 할 수 없습니다.
     */
    Single<Set<Pair<DorvitroService, ServiceDownloadBlockedReason>>> getBlockedServices();

    /**
     * @return 미리보기가 지원되는 확장자 정보입니다.
     */
    Single<Map.Entry<Set<String>, Set<String>>> getFileExtensions();

}
