/*
 * Resolves which usage-limit states apply to a service under the current subscription.
 * getMeteringLimits reads the subscription, takes its code and routes it through getLimitsForPlan.
 * LITE, MAIL and MAIL_WORKFLOW codes, and the MAIL, CALENDAR and MESSENGER services under any
 * code, fetch the service's own limits, with fetch errors turned into an empty set; MESSENGER
 * additionally gets all limits merged in. Every other pairing falls to getDefaultLimits, which
 * fetches all limits, and nothing is cached between calls.
 */
package com.dorvitro.common.domain.usecase;

import com.dorvitro.common.domain.repository.MeteringLimitRepository;
import com.dorvitro.common.domain.repository.SubscriptionRepository;
import com.dorvitro.common.domain.entities.DorvitroService;
import com.dorvitro.common.domain.entities.MeteringLimit;
import com.dorvitro.common.domain.entities.Subscription;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.subjects.Subject;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MeteringLimitUseCase {

    /**
     * 사용량 한도 저장소
     */
    private final MeteringLimitRepository meteringLimitRepository;

    private final Subject<MeteringLimit> limitSubject;

    private final Subject<java.util.Map.Entry<String, MeteringLimit>> limitEntrySubject;

    /**
     * 서비스 구독 저장소
     */
    private final SubscriptionRepository subscriptionRepository;

    public MeteringLimitUseCase(MeteringLimitRepository meteringLimitRepository,
                                SubscriptionRepository subscriptionRepository,
                                Subject<MeteringLimit> limitSubject,
                                Subject<Map.Entry<String, MeteringLimit>> limitEntrySubject) {
        this.meteringLimitRepository = meteringLimitRepository;
        this.subscriptionRepository = subscriptionRepository;
        this.limitSubject = limitSubject;
        this.limitEntrySubject = limitEntrySubject;
    }

    /**
     * Errors from getSubscription are not caught and reach the subscriber; each subscription
     * fetches the subscription and the limits again.
     */
    public Single<Set<MeteringLimit>> getMeteringLimits(DorvitroService dorvitroService) {
        return subscriptionRepository.getSubscription()
                .map(Subscription::getCode)
                .flatMap(code -> getLimitsForSubscription(dorvitroService, code));
    }

    private SingleSource getLimitsForSubscription(
            DorvitroService dorvitroService,
            Subscription.Code code) {

        return getLimitsForPlan(dorvitroService, code);
    }

    /**
     * Example: code PROJECT with DRIVE gets all limits; code PROJECT with MESSENGER gets
     * MESSENGER's own limits plus all limits; code MAIL with DRIVE gets DRIVE's own limits only.
     */
    private Single<Set<MeteringLimit>> getLimitsForPlan(
            DorvitroService dorvitroService,
            Subscription.Code code) {

        if (Subscription.Code.LITE.equals(code)
                || Subscription.Code.MAIL.equals(code)
                || Subscription.Code.MAIL_WORKFLOW.equals(code)) {
            return getLimitsWithFallback(dorvitroService);

        } else if (DorvitroService.MAIL.equals(dorvitroService)
                || DorvitroService.CALENDAR.equals(dorvitroService)
                || DorvitroService.MESSENGER.equals(dorvitroService)) {

            return getLimitsWithFallback(dorvitroService);
        }

        // 그 외 서비스와 플랜은 null 파라미터로 사용량 한도 목록을 가져옵니다.
        return getDefaultLimits(dorvitroService);
    }

    /**
     * A failed service-specific fetch yields an empty set rather than an error, so the caller sees
     * no limits instead of a failure.
     */
    private Single<Set<MeteringLimit>> getLimitsWithFallback(DorvitroService dorvitroService) {
        return meteringLimitRepository
                .getServiceMeteringLimits(dorvitroService)
                .onErrorReturn(MeteringLimitUseCase::emptySetOnFetchError)
                .flatMap(set -> mergeMessengerLimits(dorvitroService, set));
    }

    private static Set<MeteringLimit> emptySetOnFetchError(Throwable e) {
        return Collections.emptySet();
    }

    /**
     * Only MESSENGER adds the full limit list, and errors from that fetch also become an empty
     * set, leaving just the service's own set; for example {PERSONAL_OVER} merged with
     * {PROJECT_OVER} yields both.
     */
    private SingleSource mergeMessengerLimits(DorvitroService dorvitroService, Set set) {
        if (DorvitroService.MESSENGER.equals(dorvitroService)) {
            return meteringLimitRepository
                    .getAllMeteringLimits()
                    .onErrorReturn(MeteringLimitUseCase::emptySetOnMessengerError)
                    .map(set2 -> unionOf(set, set2));
        } else {
            return Single.just(set);
        }
    }

    private static Set<MeteringLimit> emptySetOnMessengerError(Throwable e) {
        return Collections.emptySet();
    }

    /**
     * Copies both sets into a new HashSet, so neither input is modified and duplicates collapse to
     * one entry.
     */
    private static Set unionOf(Set set1, Set set2) {
        Set resultSet = new HashSet<>();
        resultSet.addAll(set1);
        resultSet.addAll(set2);
        return resultSet;
    }

    /**
     * Unlike the fallback path, errors from this all-limits fetch are not caught and propagate to
     * the subscriber.
     */
    private Single<Set<MeteringLimit>> getDefaultLimits(DorvitroService dorvitroService) {
        return getLimitsForServiceName(dorvitroService, null, null);
    }

    private Single<Set<MeteringLimit>> getLimitsForServiceName(DorvitroService dorvitroService,
                                                          Subscription.Code code,
                                                          String serviceName) {
        // With the nulls passed by getDefaultLimits this branch is the one taken, returning all
        // limits; a non-null code and name would send MAIL, CALENDAR and MESSENGER to all limits
        // and other services to the name-based lookup.
        if (code == null || serviceName == null) {
            return meteringLimitRepository.getAllMeteringLimits();
        } else if (DorvitroService.MAIL.equals(dorvitroService) || DorvitroService.CALENDAR.equals(dorvitroService) || DorvitroService.MESSENGER.equals(dorvitroService)) {
            return meteringLimitRepository.getAllMeteringLimits();
        } else {
            return meteringLimitRepository.getMeteringLimits(dorvitroService, serviceName);
        }
    }
}
