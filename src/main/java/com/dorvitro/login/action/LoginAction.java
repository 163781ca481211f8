/*
 * Defines the login flow's messages as immutable value classes under one marker interface that
 * extends Action; each class stores its constructor arguments and returns them from getters, with
 * no other logic. Field-less classes carry meaning by their type alone. NextTenantLoaded,
 * ValidSession and AccountsRefreshed are the only non-final classes, so that a subclass can carry
 * the same data under a different type. For any code that branches with instanceof, a test for the
 * base class also matches its subclass, so the subclass test must come first when the two are
 * handled differently. Lombok's @ToString builds each class's string form from its fields.
 */
package com.dorvitro.login.action;

import com.dorvitro.entity.ACL;
import com.dorvitro.entity.DorvitroService;
import com.dorvitro.entity.LoginFootPrint;
import com.dorvitro.entity.LoginInfo;
import com.dorvitro.entity.LoginType;
import com.dorvitro.entity.MultiTenantItem;
import com.dorvitro.entity.PricingCode;
import com.dorvitro.entity.PricingPlan;
import com.dorvitro.entity.Tenant;
import com.dorvitro.error.NetworkException;
import com.dorvitro.login.ui.fragment.account.model.AccountItem;
import com.pridalio.architecture.contract.Action;

import java.util.List;
import java.util.Map;

import lombok.ToString;

/**
 * The actions of the login screen. The screens and LoginMiddleware dispatch them; LoginViewModel
 * reduces them to ViewStates. Some results the middleware emits are subclasses of the action the
 * view model reduces: TenantDomainLoaded is a NextTenantLoaded, AccountsLoadedSuccess a
 * ValidSession and AccountListLoaded an AccountsRefreshed.
 */
public interface LoginAction extends Action {

    // region :: dispatched by the screens

    /**
     * First action of the login screen, built from its intent extras: addAccount, the tenant id of
     * the account to renew, and whether to show the account list when tenants are stored.
     */
    @ToString
    final class TenantCheck implements LoginAction {
        /**
         * Holds the addAccount argument under a different name, so isActive() answers whether an
         * account is being added.
         */
        private final boolean active;
        /**
         * Holds renewAccount, the tenant id of the account to renew, and returns it from
         * getDomain(). AccountListFragment passes null here.
         */
        private final String domain;
        /**
         * Holds showAccountSelect, returned by isRetry().
         */
        private final boolean retry;

        /**
         * Example: AccountListFragment builds TenantCheck(true, null, false), so isActive() is
         * true, getDomain() is null and isRetry() is false.
         */
        public TenantCheck(boolean addAccount, String renewAccount, boolean showAccountSelect) {
            this.active = addAccount;
            this.domain = renewAccount;
            this.retry = showAccountSelect;
        }

        public boolean isActive() {
            return active;
        }

        public String getDomain() {
            return domain;
        }

        public boolean isRetry() {
            return retry;
        }
    }

    /**
     * Carries no data; the type alone is the message, as with Cancel, Reset, Empty,
     * TenantChangeCompleted and Close.
     */
    @ToString
    final class Back implements LoginAction {
    }

    /**
     * The tenant the user typed: a tenant code (CLOUD, GOV) or a domain (SERVER).
     */
    @ToString
    final class Next implements LoginAction {
        /**
         * Decides whether tenantDomain is read as a tenant code or as a domain.
         */
        private final LoginType loginType;
        private final String tenantDomain;
        /**
         * AccountListFragment passes false when it reopens the sign-in page of an expired account.
         */
        private final boolean switchDirectly;

        /**
         * Example: tapping an expired account gives Next(item.getLoginType(),
         * item.getTenantCode(), false).
         */
        public Next(LoginType loginType, String tenantDomain, boolean switchDirectly) {
            this.loginType = loginType;
            this.tenantDomain = tenantDomain;
            this.switchDirectly = switchDirectly;
        }

        public LoginType getLoginType() {
            return loginType;
        }

        public String getTenantDomain() {
            return tenantDomain;
        }

        public boolean isSwitchDirectly() {
            return switchDirectly;
        }
    }

    /**
     * The session cookie the sign-in page left, to be validated and stored.
     */
    @ToString(exclude = "sessionValue")
    final class CheckSession implements LoginAction {
        private final LoginType loginType;
        /**
         * Read the same way as Next's tenantDomain: a code or a domain, depending on loginType.
         */
        private final String domainOrCode;
        /**
         * The display name of the tenant being signed in to.
         */
        private final String tenantName;
        /**
         * Name of the session cookie. Unlike the value, it stays in the string form.
         */
        private final String sessionKey;
        /**
         * Left out of the Lombok toString by the exclude setting, so the cookie value never
         * appears in this action's string form.
         */
        private final String sessionValue;
        /**
         * Whether the account becomes the active one once it is stored.
         */
        private final boolean activateWhenAdded;

        public CheckSession(LoginType loginType, String domainOrCode, String tenantName, String sessionKey, String sessionValue, boolean activateWhenAdded) {
            this.loginType = loginType;
            this.domainOrCode = domainOrCode;
            this.tenantName = tenantName;
            this.sessionKey = sessionKey;
            this.sessionValue = sessionValue;
            this.activateWhenAdded = activateWhenAdded;
        }

        public LoginType getLoginType() {
            return loginType;
        }

        public String getDomainOrCode() {
            return domainOrCode;
        }

        public String getTenantName() {
            return tenantName;
        }

        public String getSessionKey() {
            return sessionKey;
        }

        public String getSessionValue() {
            return sessionValue;
        }

        public boolean isActivateWhenAdded() {
            return activateWhenAdded;
        }
    }

    /**
     * The user confirmed moving to a tenant that is already logged in.
     */
    @ToString
    final class AlreadyLoggedTenantConfirm implements LoginAction {
        /**
         * Id of the already logged-in tenant the user agreed to move to.
         */
        private final String moveTenantId;

        public AlreadyLoggedTenantConfirm(String moveTenantId) {
            this.moveTenantId = moveTenantId;
        }

        public String getMoveTenantId() {
            return moveTenantId;
        }
    }

    @ToString
    final class TenantItemLoaded implements LoginAction {
        /**
         * One stored tenant entry, carried whole.
         */
        private final MultiTenantItem tenantItem;

        public TenantItemLoaded(MultiTenantItem tenantItem) {
            this.tenantItem = tenantItem;
        }

        public MultiTenantItem getTenantItem() {
            return tenantItem;
        }
    }

    /**
     * Asks for the stored accounts (the account list).
     */
    @ToString
    final class Cancel implements LoginAction {
    }

    /**
     * Validates the sessions of the listed accounts.
     */
    @ToString
    final class AccountsLoaded implements LoginAction {
        /**
         * AccountListFragment passes a fresh copy of its own list, so later edits to that list do
         * not reach this action.
         */
        private final List<AccountItem> accounts;

        public AccountsLoaded(List<AccountItem> accounts) {
            this.accounts = accounts;
        }

        public List<AccountItem> getAccounts() {
            return accounts;
        }
    }

    @ToString
    final class AccountSelected implements LoginAction {
        /**
         * Dispatched by AccountListFragment when a row whose session is valid is tapped.
         */
        private final AccountItem accountItem;

        public AccountSelected(AccountItem accountItem) {
            this.accountItem = accountItem;
        }

        public AccountItem getAccountItem() {
            return accountItem;
        }
    }

    @ToString
    final class AccountLoaded implements LoginAction {
        /**
         * Despite its name, AccountListFragment dispatches this on a long press of a row.
         */
        private final AccountItem accountItem;

        public AccountLoaded(AccountItem accountItem) {
            this.accountItem = accountItem;
        }

        public AccountItem getAccountItem() {
            return accountItem;
        }
    }

    @ToString
    final class TenantSelected implements LoginAction {
        /**
         * AccountListFragment sends the tenant id it takes from a PricingPlanLoaded view state.
         */
        private final String tenantId;

        public TenantSelected(String tenantId) {
            this.tenantId = tenantId;
        }

        public String getTenantId() {
            return tenantId;
        }
    }

    // endregion

    // region :: results

    @ToString
    final class Reset implements LoginAction {
    }

    /**
     * The login history (footprints); an empty list finishes the history.
     */
    @ToString
    final class Loaded implements LoginAction {
        /**
         * Footprints of earlier tenant logins. The list is held as given, not copied.
         */
        private final List<LoginFootPrint> tenantsHistories;

        public Loaded(List<LoginFootPrint> tenantsHistories) {
            this.tenantsHistories = tenantsHistories;
        }

        public List<LoginFootPrint> getTenantsHistories() {
            return tenantsHistories;
        }
    }

    /**
     * Non-final so TenantDomainLoaded can reuse both fields under its own type.
     */
    @ToString
    class NextTenantLoaded implements LoginAction {
        private final LoginType loginType;
        private final String tenantDomain;

        /**
         * Same pair as Next without switchDirectly: a login type and the code or domain it names.
         */
        public NextTenantLoaded(LoginType loginType, String tenantDomain) {
            this.loginType = loginType;
            this.tenantDomain = tenantDomain;
        }

        public LoginType getLoginType() {
            return loginType;
        }

        public String getTenantDomain() {
            return tenantDomain;
        }
    }

    /**
     * The stored tenant to log in again: its tenant code, or its domain for SERVER.
     */
    @ToString(callSuper = true)
    final class TenantDomainLoaded extends NextTenantLoaded {
        /**
         * Adds no fields. callSuper = true makes its string form include the parent's loginType
         * and tenantDomain.
         */
        public TenantDomainLoaded(LoginType loginType, String tenantDomain) {
            super(loginType, tenantDomain);
        }
    }

    @ToString
    final class NetworkError implements LoginAction {
        /**
         * Wraps the failure of the request that could not reach the network.
         */
        private final NetworkException networkException;

        public NetworkError(NetworkException networkException) {
            this.networkException = networkException;
        }

        public NetworkException getNetworkException() {
            return networkException;
        }
    }

    @ToString
    final class ServiceError implements LoginAction {
        /**
         * Kept as text, unlike InvalidSession's int code.
         */
        private final String errorCode;

        public ServiceError(String errorCode) {
            this.errorCode = errorCode;
        }

        public String getErrorCode() {
            return errorCode;
        }
    }

    /**
     * No tenant was found for the given code or domain.
     */
    @ToString
    final class Empty implements LoginAction {
    }

    @ToString
    final class AlreadyLoggedInTenant implements LoginAction {
        /**
         * The tenant that already has a stored login.
         */
        private final String tenantId;
        /**
         * Has the same name and meaning as Next's switchDirectly.
         */
        private final boolean switchDirectly;

        public AlreadyLoggedInTenant(String tenantId, boolean switchDirectly) {
            this.tenantId = tenantId;
            this.switchDirectly = switchDirectly;
        }

        public String getTenantId() {
            return tenantId;
        }

        public boolean isSwitchDirectly() {
            return switchDirectly;
        }
    }

    /**
     * The tenant exists: the sign-in page is opened for it.
     */
    @ToString
    final class ValidDomain implements LoginAction {
        /**
         * The id and display name of the tenant that was found.
         */
        private final Tenant tenant;
        /**
         * The code or domain as it was entered, read according to loginType.
         */
        private final String domainOrCode;
        private final LoginType loginType;

        public ValidDomain(Tenant tenant, String domainOrCode, LoginType loginType) {
            this.tenant = tenant;
            this.domainOrCode = domainOrCode;
            this.loginType = loginType;
        }

        public Tenant getTenant() {
            return tenant;
        }

        public String getDomainOrCode() {
            return domainOrCode;
        }

        public LoginType getLoginType() {
            return loginType;
        }
    }

    @ToString
    final class InvalidSession implements LoginAction {
        /**
         * Numeric code of the rejected session check.
         */
        private final int errorCode;

        public InvalidSession(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    /**
     * Non-final so AccountsLoadedSuccess can reuse its five fields under its own type.
     */
    @ToString
    class ValidSession implements LoginAction {
        private final LoginInfo loginInfo;
        private final PricingCode pricingCode;
        private final PricingPlan pricingPlan;
        private final MultiTenantItem tenantItem;
        /**
         * One ACL per service the tenant uses. The map is held as given, not copied.
         */
        private final Map<DorvitroService, ACL> serviceToAcl;

        public ValidSession(LoginInfo loginInfo, PricingCode pricingCode, PricingPlan pricingPlan, MultiTenantItem tenantItem, Map<DorvitroService, ACL> serviceToAcl) {
            this.loginInfo = loginInfo;
            this.pricingCode = pricingCode;
            this.pricingPlan = pricingPlan;
            this.tenantItem = tenantItem;
            this.serviceToAcl = serviceToAcl;
        }

        public LoginInfo getLoginInfo() {
            return loginInfo;
        }

        public PricingCode getPricingCode() {
            return pricingCode;
        }

        public PricingPlan getPricingPlan() {
            return pricingPlan;
        }

        public MultiTenantItem getTenantItem() {
            return tenantItem;
        }

        public Map<DorvitroService, ACL> getServiceToAcl() {
            return serviceToAcl;
        }
    }

    /**
     * The session was validated and stored, with the tenant's plan and service ACLs.
     */
    @ToString(callSuper = true)
    final class AccountsLoadedSuccess extends ValidSession {
        /**
         * Passes all five values straight to ValidSession. callSuper = true puts the parent's
         * fields in the string form.
         */
        public AccountsLoadedSuccess(LoginInfo loginInfo, PricingCode pricingCode, PricingPlan pricingPlan, MultiTenantItem tenantItem, Map<DorvitroService, ACL> serviceToAcl) {
            super(loginInfo, pricingCode, pricingPlan, tenantItem, serviceToAcl);
        }
    }

    @ToString
    final class TenantChangeCompleted implements LoginAction {
    }

    @ToString
    final class ShowNotice implements LoginAction {
        /**
         * Address of the notice page to show.
         */
        private final String url;

        public ShowNotice(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * Non-final so AccountListLoaded can reuse the list under its own type.
     */
    @ToString
    class AccountsRefreshed implements LoginAction {
        private final List<AccountItem> accounts;

        public AccountsRefreshed(List<AccountItem> accounts) {
            this.accounts = accounts;
        }

        public List<AccountItem> getAccounts() {
            return accounts;
        }
    }

    /**
     * The stored accounts, each marked active when it is the current member's.
     */
    @ToString(callSuper = true)
    final class AccountListLoaded extends AccountsRefreshed {
        /**
         * Passes the list straight to AccountsRefreshed.
         */
        public AccountListLoaded(List<AccountItem> accounts) {
            super(accounts);
        }
    }

    /**
     * An account of the list after its session was checked (valid or not).
     */
    @ToString
    final class AccountAdded implements LoginAction {
        /**
         * The row's item after its check, with its valid flag set either way.
         */
        private final AccountItem accountItem;

        public AccountAdded(AccountItem accountItem) {
            this.accountItem = accountItem;
        }

        public AccountItem getAccountItem() {
            return accountItem;
        }
    }

    @ToString
    final class AccountChecked implements LoginAction {
        private final AccountItem accountItem;
        /**
         * Whether the checked row may be picked.
         */
        private final boolean selectable;

        public AccountChecked(AccountItem accountItem, boolean selectable) {
            this.accountItem = accountItem;
            this.selectable = selectable;
        }

        public AccountItem getAccountItem() {
            return accountItem;
        }

        public boolean isSelectable() {
            return selectable;
        }
    }

    @ToString
    final class TenantStatus implements LoginAction {
        private final String tenantId;
        /**
         * Whether this tenant is the selected one.
         */
        private final boolean selected;

        public TenantStatus(String tenantId, boolean selected) {
            this.tenantId = tenantId;
            this.selected = selected;
        }

        public String getTenantId() {
            return tenantId;
        }

        public boolean isSelected() {
            return selected;
        }
    }

    @ToString
    final class TenantsCounted implements LoginAction {
        private final String tenantId;
        /**
         * Marks whether tenantId is the primary tenant.
         */
        private final boolean primary;
        /**
         * How many were counted for this tenant.
         */
        private final int count;

        public TenantsCounted(String tenantId, boolean primary, int count) {
            this.tenantId = tenantId;
            this.primary = primary;
            this.count = count;
        }

        public String getTenantId() {
            return tenantId;
        }

        public boolean isPrimary() {
            return primary;
        }

        public int getCount() {
            return count;
        }
    }

    @ToString
    final class TenantPricingLoaded implements LoginAction {
        private final String tenantId;
        /**
         * The plan loaded for tenantId, so a later step can match the plan to its tenant.
         */
        private final PricingPlan pricingPlan;

        public TenantPricingLoaded(String tenantId, PricingPlan pricingPlan) {
            this.tenantId = tenantId;
            this.pricingPlan = pricingPlan;
        }

        public String getTenantId() {
            return tenantId;
        }

        public PricingPlan getPricingPlan() {
            return pricingPlan;
        }
    }

    /**
     * Stored tenants exist and the account list was asked for.
     */
    @ToString
    final class Close implements LoginAction {
    }

    @ToString
    final class Refreshing implements LoginAction {
        /**
         * True when the refresh was requested outright rather than as part of another step.
         */
        private final boolean forced;

        public Refreshing(boolean forced) {
            this.forced = forced;
        }

        public boolean isForced() {
            return forced;
        }
    }

    @ToString
    final class AccountRemoved implements LoginAction {
        /**
         * The row that was removed, matched elsewhere by its tenant id.
         */
        private final AccountItem accountItem;

        public AccountRemoved(AccountItem accountItem) {
            this.accountItem = accountItem;
        }

        public AccountItem getAccountItem() {
            return accountItem;
        }
    }

    @ToString
    final class Success implements LoginAction {
        /**
         * The flag alone carries the outcome; false means the step failed.
         */
        private final boolean success;

        public Success(boolean success) {
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    // endregion
}
