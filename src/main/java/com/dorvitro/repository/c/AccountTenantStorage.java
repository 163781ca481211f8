/*
 * Keeps tenant login items as Android system accounts of one account type. Item fields are stored
 * as account user data through TenantAccountMapper, and the access token is stored as an auth
 * token. Each lookup lists the accounts of that type and maps each one back to a MultiTenantItem,
 * matching either the whole item by equals or only its tenant id. Removal uses
 * removeAccountExplicitly on API 22 and newer and removeAccount before that.
 */
package com.dorvitro.repository.c;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Build;
import android.os.Bundle;

import com.dorvitro.entity.MultiTenantItem;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.HashMap;
import java.util.Map;

public class AccountTenantStorage implements TenantStorage{

    private final AccountManager accountManager;
    private final String accountType;
    private final TenantPrefs legacyStore = new TenantPrefs();
    
    public AccountTenantStorage(AccountManager accountManager, String accountType){
        this.accountManager = accountManager;
        this.accountType = accountType;
    }

    @Deprecated
    @Override
    public Map<String, MultiTenantItem> getLegacyItems() {
        return legacyStore.loadItems();
    }

    @Deprecated
    @Override
    public boolean removeLegacyItem(MultiTenantItem item) {
        return legacyStore.removeItem(item);
    }

    /**
     * There are three outcomes. If no account exists for the tenant, one is created. An account
     * equal to the item has its data and token rewritten. An account that only shares the tenant
     * id is replaced only when overWriteTenant is true. The method returns true only from the
     * creation paths, and only when addAccountExplicitly succeeded; the update and skip paths
     * return false.
     */
    @Override
    public boolean addAccount(MultiTenantItem item, boolean overWriteTenant) {
        BaseLog.i("addAccount : " + item.toString());
        Account existingAccount = findAccount(item);
        if (!hasTenantAccount(item.getTenantId())) {
            BaseLog.d("not exist in system account. add "+ item.toString());
            return createAccount(item);
        } else {
            if (existingAccount != null) {
                BaseLog.d("already exist in system account. update "+ item.toString());
                writeAccountData(existingAccount, item);
                // The token is kept as an auth token rather than user data, so it is written here
                // as well as in createAccount, under the same token type.
                accountManager.setAuthToken(existingAccount, "defaultAuthType", item.getAccessToken());
            } else {
                if (overWriteTenant) {
                    BaseLog.d("already exist in system account. overwrite "+ item.toString());
                    // The other account of this tenant is removed first, so it gives way to the
                    // newly created one instead of coexisting with it.
                    removeSameTenantAccount(item);
                    return createAccount(item);
                } else {
                    BaseLog.d("same tenant's account exists. do nothing. " + item.toString());
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * The account is named from the user name and tenant name, with no password, and its user data
     * comes from toBundle. The auth token is set even if addAccountExplicitly returned false, and
     * only that result is returned.
     */
    private boolean createAccount(MultiTenantItem item) {
        final Bundle data = TenantAccountMapper.toBundle(item);
        String accountName = buildAccountName(item);
        final Account account = new Account(accountName, accountType);
        final boolean isSuccess = accountManager.addAccountExplicitly(account, null, data);
        accountManager.setAuthToken(account, "defaultAuthType", item.getAccessToken());
        return isSuccess;
    }

    @Override
    public boolean updateAccount(MultiTenantItem item) {
        Account account = findAccount(item);
        if(account != null) {
            BaseLog.d("update system account "+item.toString());
            accountManager.setAuthToken(account, "defaultAuthType", item.getAccessToken());
        } else {
            return false;
        }
        return true;
    }

    @Override
    public Map<String, MultiTenantItem> getAllAccountItems() {
        final Account[] accounts = accountManager.getAccountsByType(accountType);
        Map<String,MultiTenantItem> items = new HashMap<>();
        for (Account account: accounts) {
            MultiTenantItem memberItem = TenantAccountMapper.fromAccount(accountManager, account);
            items.put(memberItem.getTenantId(), memberItem);
        }
        return items;
    }

    @Override
    public boolean removeAccount(MultiTenantItem item) {
        Account account = findAccount(item);
        if (account != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                BaseLog.d("delete system account "+item.toString());
                return accountManager.removeAccountExplicitly(account);
            } else {
                accountManager.removeAccount(account, null, null);
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Removes the same way as removeAccount, but matches on tenant id alone and removes only the
     * first account found.
     */
    private boolean removeSameTenantAccount(MultiTenantItem item) {
        Account account = findAccountByTenant(item);
        if (account != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                BaseLog.d("delete same tenant system account "+ item.toString());
                return accountManager.removeAccountExplicitly(account);
            } else {
                accountManager.removeAccount(account, null,null);
                return true;
            }
        } else {
            return false;
        }
    }

    private Account findAccount(MultiTenantItem item) {
        Account[] accounts = accountManager.getAccountsByType(accountType);
        for (Account account : accounts) {
            if (TenantAccountMapper.fromAccount(accountManager, account).equals(item)) {
                return account;
            }
        }
        return null;
    }

    private Account findAccountByTenant(MultiTenantItem item) {
        Account[] accounts = accountManager.getAccountsByType(accountType);
        for (Account account : accounts) {
            if (TenantAccountMapper.fromAccount(accountManager, account).
                    getTenantId().equals(item.getTenantId())) {
                return account;
            }
        }
        return null;
    }

    private boolean hasTenantAccount(String tenantId) {
        Account[] accounts = accountManager.getAccountsByType(accountType);
        for (Account account : accounts) {
            if(TenantAccountMapper.fromAccount(accountManager, account).
                    getTenantId().equals(tenantId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Overwrites the user data keys that toBundle writes, except LOGIN_TIME, which keeps its
     * stored value. On API 21 and newer the account is renamed when the built name differs from
     * the current one. A NullPointerException from renameAccount is logged, and the old name is
     * kept.
     */
    private void writeAccountData(Account account, MultiTenantItem item) {
        accountManager.setUserData(account, "TENANT_NAME", item.getTenantName());
        accountManager.setUserData(account, "TENANT_ID", item.getTenantId());
        accountManager.setUserData(account, "USER_NAME", item.getName());
        accountManager.setUserData(account, "DOMAIN", item.getDomain());
        accountManager.setUserData(account, "PROFILE_URL", item.getProfileUrl());
        accountManager.setUserData(account, "SESSION_KEY", item.getSessionKey());
        accountManager.setUserData(account, "SESSION_VALUE", item.getSessionValue());
        accountManager.setUserData(account, "LOGIN_TYPE", String.valueOf(item.getLoginType().name()));
        accountManager.setUserData(account, "DEFAULT_ORGANIZATION_NAME", item.getDefaultOrgName());
        accountManager.setUserData(account, "TENANT_CODE", item.getTenantCode());
        accountManager.setUserData(account, "MEMBER_ID", item.getMemberId());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                !buildAccountName(item).equals(account.name)) {
            try {
                // API Level 21 이상부터 지원합니다.
                accountManager.renameAccount(account, item.getName() + " " + item.getTenantName(), null, null);
            }catch (NullPointerException e) {
                // no need to rename account if exception occurs.
                BaseLog.w(e.toString());
            }
        }
    }

    /**
     * The name is the user name, a space, then the tenant name; for example user u1 in tenant T1
     * gives "u1 T1", and a null part becomes "null".
     */
    private String buildAccountName(MultiTenantItem item) {
        return item.getName() + " " +  item.getTenantName();
    }

}
