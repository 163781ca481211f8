package com.dorvitro.common.domain.repository;

import com.dorvitro.common.domain.entities.DorvitroService;
import com.dorvitro.common.domain.entities.Subscription;

import io.reactivex.Single;

import java.util.Map;
import java.util.Set;

/**
 * Source of subscription data. MeteringLimitUseCase calls only getSubscription and reads its code
 * to choose how limits are fetched.
 */
public interface SubscriptionRepository {
    /**
     * 구독 정보를 가져옵니다.
     *
     * @return 구독
     */
    Single<Subscription> getSubscription();

    /**
     * 서비스 이름 쌍을 가져옵니다.
     *
     * @return 서비스 이름 쌍
     */
    Single<Map.Entry<Set<String>, Set<String>>> getServiceNamePairs();

    /**
     * 구독 중인 서비스 이름 목록을 가져옵니다.
     *
     * @param dorvitroService 도레이 서비스
     * @param subServiceName sub service name
     * @return 서비스 이름 목록
     */
    Single<Set<String>> getSubscribedServiceNames(DorvitroService dorvitroService, String subServiceName);

    /**
     * 해당 서비스를 구독하고 있는지 반환합니다.
     *
     * @param dorvitroService 도레이 서비스
     * @return 구독 여부
     */
    Single<Boolean> hasSubscription(DorvitroService dorvitroService);
}
