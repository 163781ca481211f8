/*
 * Contract for fetching metering limits as sets of MeteringLimit, per service, per project and for
 * the member. Each result arrives as an RxJava Single.
 */
package com.dorvitro.common.data.network.metering;

import com.dorvitro.common.domain.entities.DorvitroService;
import com.dorvitro.common.domain.entities.MeteringLimit;

import io.reactivex.Single;

import java.util.Set;

/**
 * Metering 데이터를 받아오는 데이터 소스
 */
public interface MeteringDataSource {
    Single<Set<MeteringLimit>> getServiceLimits(DorvitroService dorvitroService);

    Single<Set<MeteringLimit>> getProjectLimits(DorvitroService dorvitroService, String projectId);

    Single<Set<MeteringLimit>> getMemberLimits();
}
