/*
 * Converts between MultiTenantItem and the string key-value data stored on an Android account.
 * toBundle produces the initial user data for a new account. fromAccount reads the same keys back,
 * plus the auth token, and builds an item. These key strings must match the ones
 * AccountTenantStorage.writeAccountData writes.
 */
package com.dorvitro.repository.c;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;

import com.dorvitro.entity.LoginType;
import com.dorvitro.entity.MultiTenantItem;
import com.pridalio.android.toastappbase.log.BaseLog;

public class TenantAccountMapper {
    public static Bundle toBundle(MultiTenantItem item) {
        Bundle data = new Bundle();
        data.putString("TENANT_NAME", item.getTenantName());
        data.putString("TENANT_ID", item.getTenantId());
        data.putString("USER_NAME", item.getName());
        data.putString("DOMAIN", item.getDomain());
        data.putString("PROFILE_URL", item.getProfileUrl());
        data.putString("SESSION_KEY", item.getSessionKey());
        data.putString("SESSION_VALUE", item.getSessionValue());
        // getLoginType() must not be null; the enum name is stored so that fromAccount can parse
        // it with valueOf.
        data.putString("LOGIN_TYPE", String.valueOf(item.getLoginType().name()));
        data.putString("DEFAULT_ORGANIZATION_NAME", item.getDefaultOrgName());
        // The login time is stored as decimal text and read back through parseLoginTime.
        data.putString("LOGIN_TIME", String.valueOf(item.getLoginTime()));
        data.putString("TENANT_CODE", item.getTenantCode());
        data.putString("MEMBER_ID", item.getMemberId());
        // only the keys are logged, the bundle holds session values
        BaseLog.d("TenantAccount", data.keySet().toString());
        return data;
    }

    public static MultiTenantItem fromAccount(AccountManager accountManager, Account account) {
        String tenantName = accountManager.getUserData(account, "TENANT_NAME");
        String tenantId = accountManager.getUserData(account, "TENANT_ID");
        String userName = accountManager.getUserData(account, "USER_NAME");
        String domain = accountManager.getUserData(account, "DOMAIN");
        String profileUrl = accountManager.getUserData(account, "PROFILE_URL");
        String sessionKey = accountManager.getUserData(account, "SESSION_KEY");
        String sessionValue = accountManager.getUserData(account, "SESSION_VALUE");
        LoginType loginType =
                LoginType.valueOf(accountManager.getUserData(account, "LOGIN_TYPE"));
        String defaultOrgName = accountManager.getUserData(account, "DEFAULT_ORGANIZATION_NAME");
        long loginTime = parseLoginTime(accountManager.getUserData(account, "LOGIN_TIME"));
        String tenantCode = accountManager.getUserData(account, "TENANT_CODE");
        String memberId = accountManager.getUserData(account, "MEMBER_ID");
        // The access token lives as an auth token, not user data; peekAuthToken returns the cached
        // value or null without contacting an authenticator.
        String accessToken = accountManager.peekAuthToken(account, "defaultAuthType");

        // The last two constructor arguments are fixed to false and an empty string, so those
        // fields never come from stored account data.
        MultiTenantItem item = new MultiTenantItem(
                tenantName,
                tenantId,
                userName,
                domain,
                profileUrl,
                sessionKey,
                sessionValue,
                loginType,
                defaultOrgName,
                loginTime,
                tenantCode,
                memberId,
                accessToken,
                false,
                ""
        );
        return item;
    }

    /**
     * Missing or non-numeric values become 0; for example "1700" parses to 1700 and "abc" gives 0.
     */
    private static long parseLoginTime(String value) {
        try {
            return Long.parseLong(value == null ? "0" : value);
        } catch (NullPointerException e) {
            return 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
