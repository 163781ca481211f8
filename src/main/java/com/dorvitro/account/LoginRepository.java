/*
 * Declares the signed-in account's local state: member id, role, tenant code, domain and name,
 * login type and login info each have a getter, tenant id has only a getter and the access token
 * only a setter. login takes a Session plus LoginType and, like logout, returns an RxJava 2
 * Completable, while observeLoginInfo streams LoginInfo as an Observable. The interface also
 * exposes the current Session, an AccountRepository, a resettable list of login footprints, the
 * default org id and the tenant URL.
 */
package com.dorvitro.account;

import com.dorvitro.entity.LoginFootPrint;
import com.dorvitro.entity.LoginInfo;
import com.dorvitro.entity.LoginType;
import com.dorvitro.entity.Session;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.List;

public interface LoginRepository {
    Observable<LoginInfo> observeLoginInfo();
    void setMemberId(String memberId);
    String getMemberId();
    void setMemberRole(String role);
    String getMemberRole();
    void setTenantCode(String tenantCode);
    String getTenantCode();
    void setTenantDomain(String tenantDomain);
    String getTenantDomain();
    boolean isLogged();
    Completable login(Session session, LoginType loginType);
    Completable logout();
    void clear();

    LoginType getLastLoginType();
    LoginType getLoginType();
    void setLoginType(LoginType loginType);
    void setLoginInfo(LoginInfo loginInfo);
    LoginInfo getLoginInfo();
    AccountRepository getAccountRepository();

    String getTenantId();
    String getTenantName();
    void setTenantName(String tenantName);
    void setAccessToken(String accessToken);
    Session getSession();

    List<LoginFootPrint> getFootPrints();
    void resetFootPrints();

    String getDefaultOrgId();
    String getTenantUrl();
}
