package com.dorvitro.common.domain.entities;

/**
 * 서비스 사용량 한도 정보를 나타냅니다.
 *
 */
public enum MeteringLimit {
    /**
     * These are combined by set union, so a repeated value collapses to one.
     */
    PERSONAL_OVER,
    PERSONAL_ALMOST_OVER,
    PROJECT_OVER,
    PROJECT_ALMOST_OVER,
    PUBLIC_OVER,
    PUBLIC_ALMOST_OVER
}
