/*
 * Bundles the access token, member, tenant, session and login state in public final fields. Lombok
 * adds getters, toString, an all-args constructor and a builder whose toBuilder copies an instance
 * so it can be rebuilt with changed values.
 */
package com.dorvitro.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Getter
@Builder(toBuilder = true)
@ToString
@AllArgsConstructor
public class LoginInfo {
    public final String accessToken;
    public final String defaultOrgId;
    public final String defaultOrgName;
    public final boolean enableNewFeature;
    public final String memberId;
    public final String memberEmail;
    public final String memberProfileUrl;
    public final String memberRole;
    public final String memberName;
    public final Session session;
    public final LoginStatus status;
    public final String tenantId;
    public final String tenantCode;
    public final String tenantDomain;
    public final LoginType loginType;
    public final String userCode;

    /**
     * Any status other than LOGIN, including null, counts as not logged in.
     */
    public boolean isLogged() {
        return status == LoginStatus.LOGIN;
    }
}
