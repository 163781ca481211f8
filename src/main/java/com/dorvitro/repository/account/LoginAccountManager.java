/*
 * Keeps the signed-in account's tenant, member and session fields in a key-value preference store
 * and rebuilds LoginInfo snapshots from it. login asks the remote AccountRepository for member
 * info using the current tenant domain and session, writes it through setLoginInfo, then stamps
 * the caller's login type. getLoginInfo, isLogged and observeLoginInfo read back the stored
 * values. A separate LoginHistoryStore holds past tenants: saveFootPrint fills it, and
 * getFootPrints and getLastLoginType read it.
 */
package com.dorvitro.repository.account;

import android.text.TextUtils;

import com.dorvitro.account.AccountRepository;
import com.dorvitro.account.LoginRepository;
import com.dorvitro.entity.LoginFootPrint;
import com.dorvitro.entity.LoginInfo;
import com.dorvitro.entity.LoginStatus;
import com.dorvitro.entity.LoginType;
import com.dorvitro.entity.Session;
import com.pridalio.android.toastappbase.preference.BasePreferences;
import com.pridalio.android.toastappbase.preference.Preferences;

import io.reactivex.Observable;

import java.security.GeneralSecurityException;
import java.util.List;

class LoginAccountManager implements LoginRepository {

    /**
     * Either the encrypted store or, if that could not be opened, the plain fallback store; every
     * getter and setter here goes through it.
     */
    private final Preferences preferences;
    private final LoginHistoryStore loginHistoryStore;
    private final AccountRepository remoteDataSource;

    LoginAccountManager(AccountRepository remoteDataSource) {
        Preferences preferences;
        // When the encrypted store opens, the plain fallback store is emptied so account values
        // are not left in both; a GeneralSecurityException switches to the plain store instead.
        try {
            preferences = BasePreferences.getCrypto("com.dorvitro.account.loginPref");
            BasePreferences.get("com.dorvitro.account.loginPref.alternative").clear();
        } catch (GeneralSecurityException e) {
            preferences = BasePreferences.get("com.dorvitro.account.loginPref.alternative");
        }

        this.preferences = preferences;
        loginHistoryStore = new LoginHistoryStore();
        this.remoteDataSource = remoteDataSource;
    }

    private LoginInfo loginInfoForTenant(String it) {
        return buildLoginInfo();
    }

    @Override
    public Observable<LoginInfo> observeLoginInfo() {
        // Each value emitted for the tenant id key is dropped and replaced by a fresh snapshot of
        // all stored fields, read when it is emitted.
        return preferences
                .getString("key_tenant_id")
                .map(this::loginInfoForTenant);
    }

    @Override
    public LoginInfo getLoginInfo() {
        return buildLoginInfo();
    }

    @Override
    public boolean isLogged() {
        return isTenantSessionValid(getTenantId(), getSession());
    }

    /**
     * Logged in means a non-empty stored tenant id and a stored session whose isValid holds; with
     * nothing stored, getSession gives an empty key and value.
     */
    private boolean isTenantSessionValid(String tenantId, Session session) {
        return !TextUtils.isEmpty(tenantId) && session.isValid();
    }

    @Override
    public io.reactivex.Completable login(Session session, LoginType loginType) {
        // The request uses the stored or derived domain and the passed session; only the LoginInfo
        // key of the returned entry is kept. The doOnSuccess steps run in order, so the caller's
        // loginType overwrites whatever setLoginInfo stored; a remote or mapping error skips both
        // and reaches the Completable's subscriber.
        return remoteDataSource
                .getLoginInfoEntry(getTenantDomain(), session.getKey(), session.getValue())
                .map(entry -> entry.getKey())
                .doOnSuccess(this::setLoginInfo)
                .doOnSuccess(loginInfo -> applyLoginInfo(loginType, loginInfo))
                .ignoreElement();
    }

    @Override
    public void setLoginInfo(LoginInfo loginInfo) {
        // A null info writes nothing and leaves all stored values as they were.
        if (loginInfo == null) {
            return;
        }

        // Most fields overwrite their keys even when empty, but setTenantCode and setTenantDomain
        // skip empty values and setLoginType skips null, so those keep earlier values. Tenant name
        // and access token are not written here, and saveSession needs a non-null session.
        setDefaultOrgId(loginInfo.defaultOrgId);
        setDefaultOrgName(loginInfo.defaultOrgName);
        setEnableNewFeature(loginInfo.enableNewFeature);
        setMemberId(loginInfo.memberId);
        setMemberName(loginInfo.memberName);
        setMemberEmail(loginInfo.memberEmail);
        setMemberProfileUrl(loginInfo.memberProfileUrl);
        setMemberRole(loginInfo.memberRole);
        setTenantCode(loginInfo.tenantCode);
        setTenantDomain(loginInfo.tenantDomain);
        setLoginType(loginInfo.loginType);
        saveSession(loginInfo.session);
        setTenantId(loginInfo.tenantId);
        setUserCode(loginInfo.userCode);
    }

    private void applyLoginInfo(LoginType loginType, LoginInfo loginInfo) {
        setLoginType(loginType);
    }

    private LoginInfo buildLoginInfo() {
        String tenantId = getTenantId();
        Session session = getSession();
        boolean isSessionValid = isTenantSessionValid(tenantId, session);
        // Status is derived, not stored: tenant id "t1" with a valid session gives LOGIN, while an
        // empty tenant id gives LOGOUT whatever the session.
        LoginStatus status = isSessionValid ? LoginStatus.LOGIN : LoginStatus.LOGOUT;

        // Session and tenant id are the same values used for the status; userCode is read straight
        // from its key.
        return LoginInfo.builder()
                .status(status)
                .accessToken(getAccessToken())
                .defaultOrgId(getDefaultOrgId())
                .defaultOrgName(getDefaultOrgName())
                .enableNewFeature(isEnabledNewFeature())
                .memberId(getMemberId())
                .memberName(getMemberName())
                .memberRole(getMemberRole())
                .memberEmail(getMemberEmail())
                .memberProfileUrl(getMemberProfileUrl())
                .session(session)
                .tenantId(tenantId)
                .tenantCode(getTenantCode())
                .tenantDomain(getTenantDomain())
                .loginType(getLoginType())
                .userCode(preferences.getString("key_user_code", ""))
                .build();
    }

    @Override
    public String getTenantCode() {
        return preferences.getString("key_tenant_code", "");
    }

    @Override
    public LoginType getLoginType() {
        // With nothing stored, CLOUD's type id is the default, so CLOUD is reported until a type
        // is set.
        return LoginType.fromId(preferences.getInt("key_login_type", LoginType.CLOUD.typeId));
    }

    @Override
    public void setLoginType(LoginType loginType) {
        if (loginType != null) {
            preferences.putInt("key_login_type", loginType.typeId);
        }
    }

    @Override
    public String getTenantId() {
        return preferences.getString("key_tenant_id", "");
    }

    @Override
    public String getMemberId() {
        return preferences.getString("key_member_id", "");
    }

    @Override
    public String getMemberRole() {
        return preferences.getString("key_member_role", "");
    }

    @Override
    public Session getSession() {
        // Missing keys read as empty strings, so a Session object is always returned; whether it
        // counts is left to Session.isValid.
        String key = preferences.getString("key_session_key", "");
        String value = preferences.getString("key_session_value", "");

        return new Session(key, value);
    }

    private String getAccessToken() {
        return preferences.getString("key_access_token", "");
    }

    @Override
    public void clear() {
        // Removes every key of the login store; the history store uses separate preferences and
        // keeps its entries.
        preferences.clear();
    }

    @Override
    public void setMemberRole(String memberRole) {
        preferences.putString("key_member_role", memberRole);
    }

    private void setTenantId(String tenantId) {
        preferences.putString("key_tenant_id", tenantId);
    }

    @Override
    public String getTenantName() {
        return preferences.getString("key_tenant_name", "");
    }

    @Override
    public void setTenantName(String tenantName) {
        preferences.putString("key_tenant_name", tenantName);
    }

    @Override
    public void setMemberId(String memberId) {
        preferences.putString("key_member_id", memberId);
    }

    private void saveSession(Session session) {
        preferences.putString("key_session_key", session.getKey());
        preferences.putString("key_session_value", session.getValue());
    }

    private void setEnableNewFeature(boolean enableNewFeature) {
        preferences.putBoolean("key_enable_new_feature", enableNewFeature);
    }

    @Override
    public void setAccessToken(String accessToken) {
        preferences.putString("key_access_token", accessToken);
    }


    @Override
    public io.reactivex.Completable logout() {
        // Only the remote sign-out is requested, for the current domain and session; stored values
        // stay until clear is called.
        return remoteDataSource.signOut(getTenantDomain(), getSession());
    }

    @Override
    public void setTenantCode(String tenantCode) {
        // An empty code is ignored so it cannot wipe a stored one.
        if (!TextUtils.isEmpty(tenantCode)) {
            preferences.putString("key_tenant_code", tenantCode);
        }
    }

    @Override
    public String getTenantUrl() {
        return new StringBuilder("https://")
                .append(getTenantDomain())
                .toString();
    }

    @Override
    public String getTenantDomain() {
        // A stored domain always wins. Otherwise a non-SERVER type builds one: code "acme" with
        // postfix P gives "acme.P", and no code gives P alone. A SERVER type with no stored domain
        // returns the empty string.
        LoginType postFix = getLoginType();
        String defaultHostDomain = "";

        String tenantDomain = preferences.getString("key_tenant_domain", "");

        // without a stored domain, derive it from the tenant code and the login type's postfix
        if (TextUtils.isEmpty(tenantDomain)
                && postFix != LoginType.SERVER) {
            String tenantCode = getTenantCode();
            if (tenantCode == null || tenantCode.isEmpty()) {
                defaultHostDomain = postFix.getPostfix();
            } else {
                defaultHostDomain = new StringBuilder(tenantCode)
                        .append(".")
                        .append(postFix.getPostfix())
                        .toString();
            }
            return defaultHostDomain;
        }

        return tenantDomain;
    }

    @Override
    public void setTenantDomain(String tenantDomain) {
        // Empty values are ignored, so the domain keeps being derived until a non-empty one is
        // stored.
        if (!TextUtils.isEmpty(tenantDomain)) {
            preferences.putString("key_tenant_domain", tenantDomain);
        }
    }

    public boolean isEnabledNewFeature() {
        return preferences.getBoolean("key_enable_new_feature", false);
    }

    @Override
    public List<LoginFootPrint> getFootPrints() {
        // At most ten entries, most recently recorded first.
        return loginHistoryStore.loadHistory(10);
    }

    public void saveFootPrint() {

        // The domain may be derived rather than stored. The history store skips the record when
        // tenant id or name is empty, or when code and domain are both empty; setLoginInfo never
        // sets the name, so setTenantName must have been called first.
        String tenantId = getTenantId();
        String tenantName = getTenantName();
        String tenantCode = getTenantCode();
        String tenantDomain = getTenantDomain();
        LoginType loginType = getLoginType();

        loginHistoryStore.addFootPrint(tenantId, tenantName, tenantCode, tenantDomain, loginType);
    }

    @Override
    public LoginType getLastLoginType() {
        // The first footprint is the most recently recorded tenant; with no history the result is
        // CLOUD.
        List<LoginFootPrint> footPrints = getFootPrints();
        if (footPrints.isEmpty()) {
            return LoginType.CLOUD;
        } else {
            return footPrints.get(0).getLoginType();
        }
    }

    public String getMemberName() {
        return preferences.getString("key_member_name", "");
    }

    private void setMemberName(String memberName) {
        preferences.putString("key_member_name", memberName);
    }

    private void setUserCode(String userCode) {
        preferences.putString("key_user_code", userCode);
    }

    public String getMemberProfileUrl() {
        return preferences.getString("key_member_profile_url", "");
    }

    private void setMemberProfileUrl(String memberProfileUrl) {
        preferences.putString("key_member_profile_url", memberProfileUrl);
    }

    @Override
    public String getDefaultOrgId() {
        return preferences.getString("key_default_org_id", "");
    }

    private void setDefaultOrgId(String defaultOrgId) {
        preferences.putString("key_default_org_id", defaultOrgId);
    }

    public String getDefaultOrgName() {
        return preferences.getString("key_default_org_name", "");
    }

    private void setDefaultOrgName(String defaultOrgName) {
        preferences.putString("key_default_org_name", defaultOrgName);
    }

    public String getMemberEmail() {
        return preferences.getString("key_member_email", "");
    }

    private void setMemberEmail(String memberEmail) {
        preferences.putString("key_member_email", memberEmail);
    }

    @Override
    public AccountRepository getAccountRepository() {
        // The same remote source the constructor received, so callers share its ValidatorApi.
        return remoteDataSource;
    }

    /**
     * Records the current tenant in the login history (saveFootPrint).
     */
    @Override
    public void resetFootPrints() {
        // Earlier entries stay; the current tenant is re-added and moved to the front, unless the
        // history store rejects it.
        saveFootPrint();
    }
}
