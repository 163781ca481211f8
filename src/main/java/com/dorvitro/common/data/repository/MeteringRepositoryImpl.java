/*
 * Forwards each metering-limit query unchanged to MeteringDataSource, so filtering, fallbacks and
 * errors are those of the data source.
 */
package com.dorvitro.common.data.repository;

import com.dorvitro.common.data.metering.MeteringMarker;
import com.dorvitro.common.data.network.metering.MeteringDataSource;
import com.dorvitro.common.domain.entities.DorvitroService;
import com.dorvitro.common.domain.entities.MeteringLimit;
import com.dorvitro.common.domain.repository.MeteringLimitRepository;

import io.reactivex.Single;

import java.util.Set;

public class MeteringRepositoryImpl implements MeteringLimitRepository {
    private final MeteringMarker cache;
    private final MeteringDataSource dataSource;

    public MeteringRepositoryImpl(MeteringMarker cache, MeteringDataSource dataSource) {
        this.cache = cache;
        this.dataSource = dataSource;
    }

    @Override
    public Single<Set<MeteringLimit>> getServiceMeteringLimits(DorvitroService dorvitroService) {
        return dataSource.getServiceLimits(dorvitroService);
    }

    /**
     * The context argument is passed as the project id. For mail, calendar and messenger it is
     * ignored, and member-wide limits are returned instead.
     */
    @Override
    public Single<Set<MeteringLimit>> getMeteringLimits(DorvitroService dorvitroService, String context) {
        return dataSource.getProjectLimits(dorvitroService, context);
    }

    @Override
    public Single<Set<MeteringLimit>> getAllMeteringLimits() {
        return dataSource.getMemberLimits();
    }
}
