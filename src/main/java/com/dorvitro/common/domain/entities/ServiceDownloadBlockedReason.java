/*
 * Enumerates why a service download can be blocked, with NONE meaning not blocked.
 */
package com.dorvitro.common.domain.entities;

public enum ServiceDownloadBlockedReason {
    NONE, DISABLE, MEMBER_ACL, IP_ACL, NOT_SUPPORTED
}
