/*
 * Fetches metering usage through MeteringApi and turns each response into a set of MeteringLimit
 * values. Every request is unwrapped with PayloadUnwrapper, then converted by one of
 * MeteringLimitConverter's methods. Project lookups first map the service to a path key. Services
 * with no key fall back to member-wide usage. Both project paths are reduced by filterLimits, so
 * an over-limit state hides its matching almost-over state.
 */
package com.dorvitro.common.data.network.metering;

import com.dorvitro.common.data.network.PayloadUnwrapper;
import com.dorvitro.common.data.mapper.MeteringLimitConverter;
import com.dorvitro.common.domain.entities.DorvitroService;
import com.dorvitro.common.domain.entities.MeteringLimit;

import io.reactivex.Single;

import java.util.Collections;
import java.util.Set;

public class MeteringDataSourceImpl implements MeteringDataSource {
    private final MeteringApi api;

    public MeteringDataSourceImpl(MeteringApi api) {
        this.api = api;
    }

    @Override
    public Single<Set<MeteringLimit>> getServiceLimits(DorvitroService dorvitroService) {
        // Only mail, calendar and messenger query the member's own usage. Any other service,
        // including null, yields an empty set without a request.
        if (DorvitroService.MAIL.equals(dorvitroService)
                || DorvitroService.CALENDAR.equals(dorvitroService)
                || DorvitroService.MESSENGER.equals(dorvitroService)) {
            return api.getMemberUsage()
                    .map(PayloadUnwrapper::unwrap)
                    .map(MeteringLimitConverter::toPersonalLimits);
        }
        return Single.just(Collections.emptySet());
    }

    @Override
    public Single<Set<MeteringLimit>> getProjectLimits(DorvitroService dorvitroService, String projectId) {
        String serviceKey = getServiceKey(dorvitroService);
        // Mail, calendar, messenger and any unmapped service have no key, so the member-wide usage
        // from getMemberLimits is filtered instead and projectId goes unused.
        if (serviceKey == null) {
            return getMemberLimits()
                    .map(MeteringDataSourceImpl::filterLimits);
        }

        return api.getProjectServiceUsage(projectId,serviceKey)
                .map(PayloadUnwrapper::unwrap)
                .map(MeteringLimitConverter::toLimits)
                .map(MeteringDataSourceImpl::filterLimits);
    }

    /**
     * Personal states win outright: PERSONAL_OVER, then PERSONAL_ALMOST_OVER, returns a singleton.
     * Otherwise, PUBLIC_OVER and PROJECT_OVER each remove their ALMOST_OVER partner from the given
     * set in place, so that set must support remove. For example, {PUBLIC_OVER,
     * PUBLIC_ALMOST_OVER, PROJECT_ALMOST_OVER} becomes {PUBLIC_OVER, PROJECT_ALMOST_OVER}.
     */
    private static Set filterLimits(Set<MeteringLimit> limits) {
        if (limits.contains(MeteringLimit.PERSONAL_OVER)) {
            return Collections.singleton(MeteringLimit.PERSONAL_OVER);
        }
        if (limits.contains(MeteringLimit.PERSONAL_ALMOST_OVER)) {
            return Collections.singleton(MeteringLimit.PERSONAL_ALMOST_OVER);
        }
        if (limits.contains(MeteringLimit.PUBLIC_OVER) && limits.contains(MeteringLimit.PUBLIC_ALMOST_OVER)) {
            limits.remove(MeteringLimit.PUBLIC_ALMOST_OVER);
        }
        if (limits.contains(MeteringLimit.PROJECT_OVER) && limits.contains(MeteringLimit.PROJECT_ALMOST_OVER)) {
            limits.remove(MeteringLimit.PROJECT_ALMOST_OVER);
        }
        return limits;
    }

    @Override
    public Single<Set<MeteringLimit>> getMemberLimits() {
        return api.getUsage()
                .map(PayloadUnwrapper::unwrap)
                .map(MeteringLimitConverter::toPublicLimits);
    }

    /**
     * Maps a service to the path segment used by getProjectServiceUsage; PROJECT uses "task". The
     * service must not be null, since switching on a null enum throws NullPointerException.
     */
    private String getServiceKey(DorvitroService dorvitroService) {
        String serviceKey;
        switch (dorvitroService) {
            case PROJECT:
                serviceKey = "task";
                break;
            case DRIVE:
                serviceKey = "drive";
                break;
            case WIKI:
                serviceKey = "wiki";
                break;
            case MAIL:
            case CALENDAR:
            case MESSENGER:
            default:
                serviceKey = null;
                break;
        }
        return serviceKey;
    }
}
