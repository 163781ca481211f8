package com.dorvitro.common.domain.repository;

import com.dorvitro.common.domain.entities.DorvitroService;
import com.dorvitro.common.domain.entities.MeteringLimit;

import io.reactivex.Single;

import java.util.Set;

/**
 * 사용량 한도 데이터 저장소입니다.
 *
 */
public interface MeteringLimitRepository {

    /**
     * 사용량 한도 목록을 가져옵니다.
     *
     * @param dorvitroService 도레이 서비스
     * @param serviceName   서비스 이름
     * @return 사용량 한도 목록
     */
    Single<Set<MeteringLimit>> getMeteringLimits(DorvitroService dorvitroService, String serviceName);

    /**
     * 모든 사용량 한도 목록을 가져옵니다.
     *
     * @return 사용량 한도 목록
     */
    Single<Set<MeteringLimit>> getAllMeteringLimits();

    /**
     * 도레이 서비스의 사용량 한도 목록을 가져옵니다.
     *
     * @param dorvitroService 도레이 서비스
     * @return 사용량 한도 목록
     */
    Single<Set<MeteringLimit>> getServiceMeteringLimits(DorvitroService dorvitroService);
}
