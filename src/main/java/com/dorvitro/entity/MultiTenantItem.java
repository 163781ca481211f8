/*
 * Holds one tenant membership of a logged-in member: identity, domain, session cookie parts, login
 * type and time, plus a mutable access token, active flag and nickname. Identity is only memberId
 * plus tenantId, so equals and hashCode ignore every other field, and two items for the same
 * member in the same tenant match in hash-based collections even when their tokens differ.
 * getSession builds a Session from the stored key and value, and the copy constructor lets a
 * caller change the mutable fields without touching the source item.
 */
package com.dorvitro.entity;

import java.util.Objects;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Entity to describe multiDomain
 */
@ToString
@Getter
public class MultiTenantItem {
    /**
     * Shared placeholder from the private constructor: every string is empty, loginType is CLOUD,
     * loginTime is 0 and isActive is false, so callers can hold a value instead of null.
     */
    public static final MultiTenantItem EMPTY_ITEM = new MultiTenantItem();

    private final String tenantName;
    private final String tenantId;
    private final String name;
    private final String domain;
    private final String profileUrl;
    private final String sessionKey;
    private final String sessionValue;
    private final LoginType loginType;
    private final String defaultOrgName;
    private final long loginTime;
    private final String tenantCode;
    private final String memberId;

    @Setter
    private String accessToken;

    @Setter
    private boolean isActive;

    @Setter
    private String nickname;

    public MultiTenantItem(String tenantName, String tenantId, String name, String domain, String profileUrl,
            String sessionKey, String sessionValue, LoginType loginType, String defaultOrgName,
            long loginTime, String tenantCode, String memberId, String accessToken, boolean isActive,
            String nickname) {
        this.tenantName = tenantName;
        this.tenantId = tenantId;
        this.name = name;
        this.domain = domain;
        this.profileUrl = profileUrl;
        this.sessionKey = sessionKey;
        this.sessionValue = sessionValue;
        this.loginType = loginType;
        this.defaultOrgName = defaultOrgName;
        this.loginTime = loginTime;
        this.tenantCode = tenantCode;
        this.memberId = memberId;
        this.accessToken = accessToken;
        this.isActive = isActive;
        this.nickname = nickname;
    }
    
    private MultiTenantItem() {
        this.tenantName = "";
        this.tenantId = "";
        this.name = "";
        this.domain = "";
        this.profileUrl = "";
        this.sessionKey = "";
        this.sessionValue = "";
        this.loginType = LoginType.CLOUD;
        this.defaultOrgName = "";
        this.loginTime = 0;
        this.tenantCode = "";
        this.memberId = "";
        this.accessToken = "";
        this.isActive = false;
        this.nickname = "";
    }
    
    /**
     * Takes each field from the given item; every field is a String, enum, long or boolean, so
     * setter calls on either object afterwards leave the other unchanged.
     */
    public MultiTenantItem(MultiTenantItem multiTenantItem) {
        this.tenantName = multiTenantItem.getTenantName();
        this.tenantId = multiTenantItem.getTenantId();
        this.name = multiTenantItem.getName();
        this.domain = multiTenantItem.getDomain();
        this.profileUrl = multiTenantItem.getProfileUrl();
        this.sessionKey = multiTenantItem.getSessionKey();
        this.sessionValue = multiTenantItem.getSessionValue();
        this.loginType = multiTenantItem.getLoginType();
        this.defaultOrgName = multiTenantItem.getDefaultOrgName();
        this.loginTime = multiTenantItem.getLoginTime();
        this.tenantCode = multiTenantItem.getTenantCode();
        this.memberId = multiTenantItem.getMemberId();
        this.accessToken = multiTenantItem.getAccessToken();
        this.isActive = multiTenantItem.isActive();
        this.nickname = multiTenantItem.getNickname();
    }

    /**
     * Builds a new Session on each call; its keyValue is empty unless both sessionKey and
     * sessionValue are non-empty.
     */
    public Session getSession() {
        return new Session(sessionKey, sessionValue);
    }

    /**
     * Overload picked at compile time when the argument's static type is MultiTenantItem; it
     * compares the same two ids as equals(Object), but with String.equals.
     */
    public boolean equals(MultiTenantItem multiTenantItem) {
        if (multiTenantItem == this) return true;

        return memberId.equals(multiTenantItem.memberId) && tenantId.equals(multiTenantItem.tenantId);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof MultiTenantItem)) return false;
        MultiTenantItem other = (MultiTenantItem) o;
        return Objects.equals(memberId, other.memberId) && Objects.equals(tenantId, other.tenantId);
    }

    /**
     * Hashes exactly the two fields equals compares, so equal items always produce equal hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(memberId, tenantId);
    }
}
