/*
 * Turns login actions into view states for the login screens. reduce tests the incoming Action
 * against each LoginAction type in a fixed sequence and hands the action's fields to a small
 * private builder that returns a new ViewState. Network failures are sorted by their cause into a
 * cancelled state or a service-error state with a code. Two LiveData holders, the login type and a
 * message, sit beside the reduced state, and reduce never touches them. The private constructor is
 * reached only through the nested factory, which passes the same initial state and middleware list
 * to every model it creates.
 */
package com.dorvitro.login;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.dorvitro.entity.ACL;
import com.dorvitro.entity.DorvitroService;
import com.dorvitro.entity.LoginInfo;
import com.dorvitro.entity.LoginType;
import com.dorvitro.entity.MultiTenantItem;
import com.dorvitro.entity.PricingCode;
import com.dorvitro.entity.PricingPlan;
import com.dorvitro.error.HttpException;
import com.dorvitro.error.NetworkException;
import com.dorvitro.login.action.LoginAction;
import com.dorvitro.login.viewstate.ViewState;
import com.dorvitro.login.ui.fragment.account.model.AccountItem;
import com.pridalio.architecture.contract.Action;
import com.pridalio.architecture.contract.State;
import com.pridalio.architecture.contract.middleware.Middleware;
import com.pridalio.architecture.contract.viewmodel.BaseViewModel;

import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

public class LoginViewModel extends BaseViewModel<Action, State> {

    /**
     * Starts at CLOUD. The getter returns the mutable holder itself, so callers can both observe
     * it and set it.
     */
    private MutableLiveData<LoginType> loginType;
    /**
     * Created with no value, so observers receive nothing until a message is set.
     */
    private MutableLiveData<String> message;
    private LoginViewModel(
            State initialState,
            List<Middleware<Action, State>> middlewares
    ) {
        // The initial state and middlewares go to the base class, and the LiveData fields are
        // created only after super returns.
        super(initialState, middlewares);
        this.loginType = new MutableLiveData<>(LoginType.CLOUD);
        this.message = new MutableLiveData<>();
    }


    public MutableLiveData<LoginType> getLoginType() {
        return loginType;
    }

    public MutableLiveData<String> getMessage() {
        return message;
    }

    /**
     * Returns on the first matching instanceof check. Because the checks run in sequence, their
     * order matters only if one action type extends another. An unknown action, or null, fails
     * every check and returns the current state unchanged.
     */
    @Override
    protected State reduce(State state, Action action) {

        if (action instanceof LoginAction.Loaded) {
            return loaded((LoginAction.Loaded) action);
        }

        if (action instanceof LoginAction.NextTenantLoaded) {
            return nextTenantLoaded((LoginAction.NextTenantLoaded) action);
        }

        if (action instanceof LoginAction.Reset) {
            return idle();
        }

        if (action instanceof LoginAction.NetworkError) {
            // The exception is passed whole so that networkError can inspect its cause.
            final LoginAction.NetworkError protocolError = (LoginAction.NetworkError) action;
            return networkError(protocolError.getNetworkException());
        }

        // The code arrives here as a String, while InvalidSession carries an int code.
        if (action instanceof LoginAction.ServiceError) {
            final LoginAction.ServiceError onError = (LoginAction.ServiceError) action;
            return serviceError(onError.getErrorCode());
        }

        // An Empty action produces the Closed state.
        if (action instanceof LoginAction.Empty) {
            return closed();
        }

        if (action instanceof LoginAction.AlreadyLoggedInTenant) {
            final LoginAction.AlreadyLoggedInTenant alreadyLoggedInTenant = (LoginAction.AlreadyLoggedInTenant) action;
            return alreadyLoggedIn(alreadyLoggedInTenant.getTenantId(), alreadyLoggedInTenant.isSwitchDirectly());
        }

        if (action instanceof LoginAction.ValidDomain) {
            final LoginAction.ValidDomain validDomain = (LoginAction.ValidDomain) action;
            return loginPage(validDomain);
        }

        if (action instanceof LoginAction.InvalidSession) {
            final LoginAction.InvalidSession invalidSession = (LoginAction.InvalidSession) action;
            return invalidSession(invalidSession.getErrorCode());
        }


        if (action instanceof LoginAction.ValidSession) {
            final LoginAction.ValidSession onNextTenant = (LoginAction.ValidSession) action;
            // All five parts of the valid session pass straight through to loginCompletion.
            return loginCompletion(
                    onNextTenant.getLoginInfo(), onNextTenant.getTenantItem(),
                    onNextTenant.getPricingCode(), onNextTenant.getPricingPlan(),
                    onNextTenant.getServiceToAcl());
        }


        if (action instanceof LoginAction.TenantChangeCompleted)
            return tenantChangeCompleted();

        if (action instanceof LoginAction.ShowNotice) {
            final LoginAction.ShowNotice showNotice = (LoginAction.ShowNotice) action;
            return noticePage(showNotice.getUrl());
        }

        if (action instanceof LoginAction.AccountsRefreshed) {
            final LoginAction.AccountsRefreshed onAccountsRefresh = (LoginAction.AccountsRefreshed) action;
            return accountList(onAccountsRefresh.getAccounts());
        }

        if (action instanceof LoginAction.AccountAdded) {
            final LoginAction.AccountAdded onAccountAdd = (LoginAction.AccountAdded) action;
            return accountLoaded(onAccountAdd.getAccountItem());
        }

        if (action instanceof LoginAction.AccountChecked) {
            final LoginAction.AccountChecked onAccountChecked = (LoginAction.AccountChecked) action;
            return accountSwitch(onAccountChecked.isSelectable(), onAccountChecked.getAccountItem());
        }

        if (action instanceof LoginAction.TenantStatus) {
            final LoginAction.TenantStatus onTenantStatus = (LoginAction.TenantStatus) action;
            return tenantSwitch(onTenantStatus.getTenantId(), onTenantStatus.isSelected());
        }

        if (action instanceof LoginAction.TenantsCounted) {
            final LoginAction.TenantsCounted onTenantsCount = (LoginAction.TenantsCounted) action;
            return tenantCount(
                    onTenantsCount.getTenantId(), onTenantsCount.isPrimary(),
                    onTenantsCount.getCount());
        }

        if (action instanceof LoginAction.TenantPricingLoaded) {
            final LoginAction.TenantPricingLoaded onPricingLoad = (LoginAction.TenantPricingLoaded) action;
            return pricingPlanLoaded(onPricingLoad.getTenantId(), onPricingLoad.getPricingPlan());
        }

        // A Close action produces the Loading state; the Closed state comes only from Empty.
        if (action instanceof LoginAction.Close) {
            return loading();
        }

        if (action instanceof LoginAction.Refreshing) {
            final LoginAction.Refreshing onRefresh = (LoginAction.Refreshing) action;
            return toggleState(onRefresh.isForced());
        }

        // Removing an account produces an AccountSelected state that carries the removed item.
        if (action instanceof LoginAction.AccountRemoved) {
            final LoginAction.AccountRemoved onAccountRemove = (LoginAction.AccountRemoved) action;
            return accountSelected(onAccountRemove.getAccountItem());
        }

        if (action instanceof LoginAction.Success) {
            final LoginAction.Success onSuccess = (LoginAction.Success) action;
            return success(onSuccess.isSuccess());
        }

        return state;
    }

    /**
     * An empty tenant history ends in Finished, and any entries go to BeforeSigned with the same
     * list. A null list throws a NullPointerException at isEmpty.
     */
    private State loaded(LoginAction.Loaded onLoaded) {
        if (onLoaded.getTenantsHistories().isEmpty()) {
            return new ViewState.Finished();
        }
        return new ViewState.BeforeSigned(onLoaded.getTenantsHistories());
    }

    private State nextTenantLoaded(LoginAction.NextTenantLoaded onNextTenant){
        LoginType type = onNextTenant.getLoginType();
        String domain = onNextTenant.getTenantDomain();
        return new ViewState.NextTenantLoaded(type, domain);
    }


    private State idle() {
        return new ViewState.Idle();
    }

    /**
     * Picks the state from the exception's cause, not from the exception itself. No cause gives an
     * empty code, an SSL cause cancels, an HTTP cause gives its status, and any other cause gives
     * its class name.
     */
    private State networkError(NetworkException networkException) {
        Throwable cause = networkException.getCause();
        if(cause == null) {
            // cause is null on this branch, so the state carries an empty code and no throwable.
            return new ViewState.ServiceError("", cause);
        }
        // This check comes before the HttpException check, so an SSL cause yields Cancelled and
        // never a coded service error.
        if (cause instanceof SSLException) {
            return new ViewState.Cancelled();
        }
        if (cause instanceof HttpException) {
            HttpException httpException = (HttpException) cause;
            int code = httpException.getCode();
            // The HTTP status becomes the code text; for example, status 503 gives "503".
            return new ViewState.ServiceError(String.valueOf(code), cause);
        }
        else {
            // Any other cause is identified by its simple class name; for example, a
            // java.net.SocketTimeoutException gives "SocketTimeoutException".
            return new ViewState.ServiceError(cause.getClass().getSimpleName(), cause);
        }
    }

    /**
     * Service errors reported as a code string have no throwable, so the cause is always null
     * here.
     */
    private State serviceError(String errorCode) {
        return new ViewState.ServiceError(errorCode, null);
    }

    private State closed() {
        return new ViewState.Closed();
    }

    private State alreadyLoggedIn(String tenantId, boolean switchDirectly) {
        return new ViewState.AlreadyLoggedInTenant(tenantId, switchDirectly);
    }

    /**
     * Tenant, domain-or-code and login type are read from the action and passed to LoginPage in
     * that order.
     */
    private State loginPage(LoginAction.ValidDomain validDomain) {
        return new ViewState.LoginPage(validDomain.getTenant(), validDomain.getDomainOrCode(), validDomain.getLoginType());
    }

    private State invalidSession(int errorCode) {
        return new ViewState.InvalidSession(errorCode);
    }

    /**
     * Bundles session info, tenant, pricing code and plan, and the per-service ACL map into one
     * LoginCompletion state.
     */
    private State loginCompletion(LoginInfo loginInfo,
                                  MultiTenantItem tenantItem,
                                  PricingCode code,
                                  PricingPlan pricingPlan,
                                  Map<DorvitroService, ACL> serviceToAcl) {
        return new ViewState.LoginCompletion(loginInfo, tenantItem, code, pricingPlan, serviceToAcl);
    }


    private State tenantChangeCompleted() {
        return new ViewState.TenantChangeCompleted();
    }

    private State noticePage(String url) {
        return new ViewState.NoticePage(url);
    }

    private State accountList(List<AccountItem> accountItems) {
        return new ViewState.AccountList(accountItems);
    }

    private State accountLoaded(AccountItem accountItem) {
        return new ViewState.AccountLoaded(accountItem);
    }

    private State accountSwitch(boolean selectable, AccountItem item) {
        return new ViewState.AccountSwitch(selectable, item);
    }

    private State tenantSwitch(String tenantId, boolean selected) {
        return new ViewState.TenantSwitch(tenantId, selected);
    }

    /**
     * The count taken from the action becomes tenantSize in the TenantCount state.
     */
    private State tenantCount(String tenantId, boolean isPrimary, int tenantSize) {
        return new ViewState.TenantCount(tenantId, isPrimary, tenantSize);
    }

    private State pricingPlanLoaded(String tenantId, PricingPlan pricingPlan) {
        return new ViewState.PricingPlanLoaded(tenantId, pricingPlan);
    }

    private State loading() {
        return new ViewState.Loading();
    }

    /**
     * The action's forced flag is carried unchanged into ToggleState.
     */
    private State toggleState(boolean isForced) {
        return new ViewState.ToggleState(isForced);
    }

    private State accountSelected(AccountItem item) {
        return new ViewState.AccountSelected(item);
    }

    private State success(boolean success) {
        return new ViewState.Success(success);
    }


    /**
     * Builds LoginViewModel instances, since the model's constructor is private.
     */
    public static class LoginViewModelFactory implements ViewModelProvider.Factory {

        /**
         * Both are held by reference and shared by every model this factory creates.
         */
        private final State initialState;
        private final List<Middleware<Action, State>> middlewares;

        public LoginViewModelFactory(State initialState,
                                     List<Middleware<Action, State>> middlewares) {

            this.initialState = initialState;
            this.middlewares = middlewares;
        }

        /**
         * modelClass is not consulted. Each call builds a new LoginViewModel from the stored state
         * and middlewares and returns it as T through an unchecked cast.
         */
        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            LoginViewModel loginViewModel = new LoginViewModel(initialState, middlewares);
            return (T) loginViewModel;
        }
    }
}
