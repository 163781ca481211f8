/*
 * Implements tenant-setting lookups on top of TenantSettingApi. Each public method issues one
 * request, unwraps the JsonPayload through PayloadUnwrapper (which fails the Single on an
 * unsuccessful header) and maps the result into a domain shape. ServiceMapper builds the blocked
 * services and the subscription. Forbidden extensions become a map keyed by organization id, and
 * previewable extensions are split into two sets by FileNameUtil.hasExtension. No state is kept
 * beyond the api, so every call goes to the network.
 */
package com.dorvitro.common.data.network.tenantsetting;

import android.util.Pair;

import com.dorvitro.common.data.network.PayloadUnwrapper;
import com.dorvitro.common.data.mapper.ServiceMapper;
import com.dorvitro.common.data.model.ForbiddenFileExtension;
import com.dorvitro.common.data.model.response.JsonResult;
import com.dorvitro.common.data.model.response.JsonResults;
import com.dorvitro.common.data.model.response.tenantsetting.ResponseFileExtension;
import com.dorvitro.common.data.model.response.tenantsetting.ResponseForbiddenFileExtension;
import com.dorvitro.common.domain.entities.DorvitroService;
import com.dorvitro.common.domain.entities.ServiceDownloadBlockedReason;
import com.dorvitro.common.domain.entities.Subscription;
import com.dorvitro.common.utils.FileNameUtil;

import io.reactivex.Single;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TenantSettingDataSourceImpl implements TenantSettingDataSource {
    private final TenantSettingApi api;

    public TenantSettingDataSourceImpl(TenantSettingApi api) {
        this.api = api;
    }

    /**
     * 1. 현재 테넌트가 사용중인 서비스들의 정보를 요청합니다.
     * 2. 응답받은 서비스들의 정보로부터, 파일 다운로드가 차단된 서비스들을 찾아내서,
     * 그 서비스와 서비스가 차단된 사유인 {@code ServiceDownloadBlockedReason}을 데이터로 갖는 쌍들을 제공합니다.
     */
    @Override
    public Single<Set<Pair<DorvitroService, ServiceDownloadBlockedReason>>> getBlockedServices() {
        return api.getServices()
                .map(PayloadUnwrapper::unwrap)
                .map(ServiceMapper::toBlockedDownloadServices);
    }

    /**
     * 1. 현재 테넌트의 구독 정보를 요청합니다.
     * 2. 응답받은 구독 정보로부터, {@code Subscription} 객체를 생성합니다.
     */
    @Override
    public Single<Subscription> getSubscription() {
        return api.getSubscription()
                .map(PayloadUnwrapper::unwrap)
                .map(ServiceMapper::toSubscription);
    }

    /**
     * 1. 서버로부터 파일 다운로드가 금지된 조직과 확장자들을 요청합니다.
     * 2. 응답받은 조직과 확장자들의 정보로부터, {@code Map(key=조직 아이디, value=해당 조직에 대해 금지된 확장자들)}을 생성합니다.
     */
    @Override
    public Single<Map<String, ForbiddenFileExtension>> getForbiddenFileExtensions() {
        return api.getForbiddenFileExtensions()
                .map(PayloadUnwrapper::unwrap)
                .map(JsonResults::getContents)
                .map(this::convertForbiddenFileExtension);
    }

    /**
     * 미리보기를 지원하는 확장자 목록을 리턴한다.
     *
     * @return {@code key}는 {@code FileNameUtil.hasExtension}을 만족하는 확장자들입니다.
     *         {@code value}는 나머지 확장자들입니다.
     */
    @Override
    public Single<Map.Entry<Set<String>, Set<String>>> getFileExtensions() {
        return api.getFileExtensions()
                .map(PayloadUnwrapper::unwrap)
                .map(JsonResult::getContent)
                .map(this::toExtensionSets);
    }

    /**
     * Builds the organization-id map entry by entry; a null or empty list gives an empty HashMap.
     * If two entries share an organization id, the later one replaces the earlier. For example,
     * [{org A, value null}, {org B, extensions {exe}, services {mail}}] yields {B ->
     * ForbiddenFileExtension({MAIL}, {exe})}.
     */
    private Map<String, ForbiddenFileExtension> convertForbiddenFileExtension(List<ResponseForbiddenFileExtension> responseForbiddenFileExtensionList) {
        Map<String, ForbiddenFileExtension> forbiddenFileExtensions = new HashMap<>();
        if (responseForbiddenFileExtensionList == null || responseForbiddenFileExtensionList.isEmpty()) {
            return forbiddenFileExtensions;
        }
        for (ResponseForbiddenFileExtension ext : responseForbiddenFileExtensionList) {
            String organizationId = ext.getOrganizationId();
            // An entry without a value carries no extensions or services, so its organization gets
            // no map entry at all rather than an empty rule.
            if(ext.getValue() == null) {
                continue;
            }
            Set<String> extensionSet = ext.getValue().getExtensions();
            Set<DorvitroService> serviceSet = toServiceSet(ext.getValue().getServices());
            ForbiddenFileExtension forbiddenFileExtension = new ForbiddenFileExtension(serviceSet, extensionSet);
            forbiddenFileExtensions.put(organizationId, forbiddenFileExtension);
        }
        return forbiddenFileExtensions;
    }

    /**
     * Splits the extensions into the entry's key (those FileNameUtil.hasExtension accepts) and its
     * value (the rest). A null extension set gives two empty sets. Both are new HashSets, so each
     * extension lands in exactly one of them.
     */
    private Map.Entry<Set<String>, Set<String>> toExtensionSets(ResponseFileExtension responseFileExtension) {
        Set<String> extensions = responseFileExtension.getExtensions() != null ?
                responseFileExtension.getExtensions() :
                Collections.emptySet();
        Set<String> usingExtensions = new HashSet<>();
        Set<String> notUsingExtensions = new HashSet<>();

        for (String extension : extensions) {
            if (FileNameUtil.hasExtension(extension)) {
                usingExtensions.add(extension);
            } else {
                notUsingExtensions.add(extension);
            }
        }

        return new AbstractMap.SimpleEntry<>(usingExtensions, notUsingExtensions);
    }

    /**
     * Translates the six boolean flags into DorvitroService values; for example, project and wiki
     * set to true gives {PROJECT, WIKI}. Null services yields an immutable empty set, and
     * FileRepositoryImpl then forbids nothing for that organization.
     */
    private Set<DorvitroService> toServiceSet(ResponseForbiddenFileExtension.Services services) {
        if(services == null) {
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
