/*
 * Defines the view states a login screen can be in, each as a nested final class implementing
 * State, so a consumer tells states apart by type and reads any payload through getters. Every
 * payload is set once in a constructor, and no class exposes a setter. Equality differs by class:
 * those marked with Lombok's EqualsAndHashCode or Value compare by field values, while the rest
 * keep Object's identity equality, so two separately built instances never compare equal. Lists,
 * maps and entity objects passed in are stored as given, not copied.
 */
package com.dorvitro.login.viewstate;

import com.dorvitro.entity.ACL;
import com.dorvitro.entity.DorvitroService;
import com.dorvitro.entity.LoginFootPrint;
import com.dorvitro.entity.LoginInfo;
import com.dorvitro.entity.LoginType;
import com.dorvitro.entity.MultiTenantItem;
import com.dorvitro.entity.PricingCode;
import com.dorvitro.entity.PricingPlan;
import com.dorvitro.entity.Tenant;
import com.dorvitro.login.ui.fragment.account.model.AccountItem;
import com.pridalio.architecture.contract.State;

import java.util.List;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.Value;

/**
 * Types nested in an interface are implicitly public and static, so each state is built directly
 * as new ViewState.X(...) without an outer instance.
 */
public interface ViewState{
    /**
     * With no fields, the generated equals makes every Initial instance equal to every other and
     * gives them all one hash code; the same holds for Loading, Idle, TenantChangeCompleted,
     * Closed and Finished.
     */
    @EqualsAndHashCode
    final class Initial implements State {

    }

    @EqualsAndHashCode
    final class Loading implements State {
    }

    @EqualsAndHashCode
    final class Idle implements State {

    }

    /**
     * With no generated equality, two Success objects holding the same flag still compare unequal,
     * unlike the field-based states.
     */
    final class Success implements State {
        private final boolean success;

        public Success(boolean success) {
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    @EqualsAndHashCode
    @ToString
    final class TenantChangeCompleted implements State {
    }

    final class PricingPlanLoaded implements State {
        private final String tenantId;
        private final PricingPlan pricingPlan;

        public PricingPlanLoaded(String tenantId, PricingPlan pricingPlan) {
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

    @EqualsAndHashCode
    @ToString
    final class NoticePage implements State {
        private final String url;

        public NoticePage(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    final class TenantCount implements State {
        private final String tenantId;
        private final boolean needsPassword;
        private final int count;

        public TenantCount(String tenantId, boolean needsPassword, int count) {
            this.tenantId = tenantId;
            this.needsPassword = needsPassword;
            this.count = count;
        }

        public String getTenantId() {
            return tenantId;
        }

        public boolean getNeedsPassword() {
            return needsPassword;
        }

        public int getCount() {
            return count;
        }
    }

    final class TenantSwitch implements State {
        private final String tenantId;
        private final boolean forced;

        public TenantSwitch(String tenantId, boolean forced) {
            this.tenantId = tenantId;
            this.forced = forced;
        }

        public String getTenantId() {
            return tenantId;
        }

        public boolean getForced() {
            return forced;
        }
    }

    final class AccountSwitch implements State {
        private final boolean selected;
        private final AccountItem accountItem;

        public AccountSwitch(boolean selected, AccountItem accountItem) {
            this.selected = selected;
            this.accountItem = accountItem;
        }

        public boolean getSelected() {
            return selected;
        }

        public AccountItem getAccountItem() {
            return accountItem;
        }
    }

    /**
     * Value makes signedTenants private and final, adds a constructor taking it and a getter, and
     * generates equals and hashCode over the list.
     */
    @Value
    final class BeforeSigned implements State {
        List<LoginFootPrint> signedTenants;

        /**
         * Replaces the toString that Value would generate with a fixed label followed by the
         * list's own string form.
         */
        @Override
        public String toString() {
            return "ViewState.BeforeSinged(signedTenants=" + getSignedTenants() + ")";
        }
    }
    final class AccountLoaded implements State {
        private final AccountItem accountItem;

        public AccountLoaded(AccountItem accountItem) {
            this.accountItem = accountItem;
        }

        public AccountItem getAccountItem() {
            return accountItem;
        }
    }

    /**
     * Equality follows the single AccountItem field, so it depends on how AccountItem defines
     * equals.
     */
    @EqualsAndHashCode
    final class AccountSelected implements State {
        /**
         * Not final, but nothing after the constructor assigns it, so it keeps the value passed
         * in.
         */
        private AccountItem accountItem;

        public AccountSelected(AccountItem accountItem) {
            this.accountItem = accountItem;
        }

        public AccountItem getAccountItem() {
            return accountItem;
        }
    }

    final class AccountList implements State {
        private final List<AccountItem> accounts;

        /**
         * The caller's list is kept by reference, so later changes to that list show through
         * getAccounts.
         */
        public AccountList(List<AccountItem> accounts) {
            this.accounts = accounts;
        }

        public List<AccountItem> getAccounts() {
            return accounts;
        }
    }

    @EqualsAndHashCode
    @ToString
    final class NextTenantLoaded implements State {
        private final LoginType loginType;
        private final String domain;

        public NextTenantLoaded(LoginType loginType, String domain) {
            this.loginType = loginType;
            this.domain = domain;
        }

        public LoginType getLoginType() {
            return loginType;
        }

        public String getDomain() {
            return domain;
        }
    }

    @EqualsAndHashCode
    @ToString
    final class AlreadyLoggedInTenant implements State {
        private final String tenantId;
        private final boolean switchDirectly;

        public AlreadyLoggedInTenant(String tenantId, boolean switchDirectly) {
            this.tenantId = tenantId;
            this.switchDirectly = switchDirectly;
        }

        public String getTenantId() {
            return tenantId;
        }

        public boolean getSwitchDirectly() {
            return switchDirectly;
        }
    }

    @EqualsAndHashCode
    final class ToggleState implements State {
        private final boolean enabled;

        public ToggleState(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean getEnabled() {
            return enabled;
        }
    }

    /**
     * Value generates a constructor taking tenant, domainOrCode and loginType in that order, plus
     * getters and equality over all three.
     */
    @Value
    final class LoginPage implements State {
        Tenant tenant;
        String domainOrCode;
        LoginType loginType;
    }

    /**
     * Holds the results of a completed login; the generated constructor takes the five fields in
     * declaration order, and equality compares all of them, the map included.
     */
    @Value
    final class LoginCompletion implements State {
        LoginInfo loginInfo;
        MultiTenantItem tenantItem;
        PricingCode pricingCode;
        PricingPlan pricingPlan;
        Map<DorvitroService, ACL> serviceToAcl;
    }

    /**
     * The generated equals also compares throwable, and Throwable keeps identity equality, so two
     * errors with the same code but different exception objects are unequal.
     */
    @EqualsAndHashCode
    @ToString
    final class ServiceError implements State {
        private final String errorCode;

        private final Throwable throwable;

        public ServiceError(String errorCode, Throwable throwable) {
            this.errorCode = errorCode;
            this.throwable = throwable;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public Throwable getThrowable() {
            return throwable;
        }
    }

    /**
     * The error code here is an int, while ServiceError carries a String code.
     */
    @Value
    final class InvalidSession implements State {
        int errorCode;
    }



    @EqualsAndHashCode
    final class Closed implements State {

    }

    @EqualsAndHashCode
    final class Finished implements State {

    }

    /**
     * Unlike Closed and Finished, Cancelled has no generated equals, so each instance equals only
     * itself.
     */
    final class Cancelled implements State {

    }

}
