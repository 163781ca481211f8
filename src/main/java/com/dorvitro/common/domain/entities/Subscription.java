package com.dorvitro.common.domain.entities;

import java.util.Set;

/**
 * 구독을 나타냅니다.
 *
 */
public class Subscription {

    /**
     * 플랜
     */
    private final Plan plan;

    /**
     * 구독 코드
     */
    private final Code code;

    /**
     * 서비스 목록
     */
    private final Set<DorvitroService> services;

    /**
     * {@link Subscription} 인스턴스를 생성합니다.
     *
     * @param plan     플랜
     * @param code     구독 코드
     * @param services 서비스 목록
     */
    public Subscription(Plan plan, Code code, Set<DorvitroService> services) {
        // Fields are stored as passed, with no null checks. The services set is kept by reference.
        this.plan = plan;
        this.code = code;
        this.services = services;
    }

    /**
     * Only the code is exposed, and MeteringLimitUseCase branches on it.
     */
    public Code getCode() {
        return this.code;
    }

    /**
     * 구독 코드
     *
     */
    public enum Code {
        /**
         * 프로젝트
         */
        PROJECT,
        /**
         * 메일
         */
        MAIL,
        /**
         * 프로젝트/메일
         */
        PROJECT_MAIL,
        /**
         * 라이트
         */
        LITE,
        /**
         * MeteringLimitUseCase names only LITE, MAIL and MAIL_WORKFLOW; every other code, these
         * included, takes the service-based path.
         */
        FREE_TRIAL,
        WORKFLOW,
        MAIL_WORKFLOW,
        WORKFLOW_PROJECT,
        MAIL_WORKFLOW_PROJECT
    }

    /**
     * 플랜
     *
     */
    public enum Plan {
        /**
         * Declared separately from Code, so a Plan value and a Code value with the same name are
         * unrelated constants.
         */
        FREE_TRIAL, LITE, BASIC, BUSINESS
    }
}
