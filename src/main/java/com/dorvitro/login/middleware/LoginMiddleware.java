/*
 * Turns login-screen actions into streams of result actions for the login flow. process picks a
 * handler by action type, and each handler chains calls on three repositories: the login
 * repository for network login, pricing and access data, the multi-tenant repository for stored
 * tenants, and the footprint repository for saved session records. Failures are turned into error
 * actions with onErrorReturn, so a failed login still reaches the UI as an action. Many handlers
 * emit Reset before their result. The already-logged-in case is found inside a map step, travels
 * as a private exception, and is turned back into an action at the end of the chain.
 */
package com.dorvitro.login.middleware;

import android.text.TextUtils;

import com.dorvitro.entity.LoginInfo;
import com.dorvitro.entity.LoginType;
import com.dorvitro.entity.MultiTenantItem;
import com.dorvitro.entity.PricingCode;
import com.dorvitro.entity.PricingPlan;
import com.dorvitro.entity.Tenant;
import com.dorvitro.error.DorvitroException;
import com.dorvitro.error.HttpException;
import com.dorvitro.error.NetworkException;
import com.dorvitro.login.action.LoginAction;
import com.dorvitro.login.ui.fragment.account.model.AccountItem;
import com.dorvitro.tenant.FootPrintRepository;
import com.dorvitro.tenant.LoginRepository;
import com.dorvitro.tenant.MultiTenantRepository;
import com.google.android.gms.common.util.CollectionUtils;
import com.pridalio.android.toastappbase.log.BaseLog;
import com.pridalio.architecture.contract.Action;
import com.pridalio.architecture.contract.State;
import com.pridalio.architecture.contract.middleware.BaseMiddleware;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The login middleware.
 */
public class LoginMiddleware extends BaseMiddleware<Action, State> {

    /**
     * Does network login, domain lookup, pricing and service-access requests, and local database
     * clearing.
     */
    private final LoginRepository loginRepository;

    /**
     * Holds the locally stored tenant items, which several handlers read as a sorted list and
     * match by tenant id or session value.
     */
    private final MultiTenantRepository tenantRepository;

    /**
     * Supplies the saved account footprints shown as the account list, stores the login target
     * after a sign-up, and is cleared before a tenant switch.
     */
    private final FootPrintRepository sessionStore;

    /**
     * Instantiates a new Login middleware.
     *
     * @param sessionStore     the session repository
     * @param loginRepository  the login repository
     * @param tenantRepository the tenant repository
     */
    public LoginMiddleware(FootPrintRepository sessionStore, LoginRepository loginRepository, MultiTenantRepository tenantRepository) {
        this.sessionStore = sessionStore;
        this.loginRepository = loginRepository;
        this.tenantRepository = tenantRepository;
    }

    /**
     * Dispatches on the concrete action type. Any action not listed is passed on unchanged through
     * emitAction. Back rebuilds the login steps with no tenant id and the refreshed flag set.
     */
    @Override
    public Observable<Action> process(Action action, State state) {

        if (action instanceof LoginAction.TenantCheck) {

            return checkExistingLogin((LoginAction.TenantCheck) action);

        } else if (action instanceof LoginAction.Back) {

            return buildLoginSteps(false, null, true);

        } else if (action instanceof LoginAction.CheckSession) {

            return loginWithSessionInfo((LoginAction.CheckSession) action);

        } else if (action instanceof LoginAction.AlreadyLoggedTenantConfirm) {

            return checkServerDomain((LoginAction.AlreadyLoggedTenantConfirm) action);

        } else if (action instanceof LoginAction.Next) {

            return loginByTypeAndDomain((LoginAction.Next) action);

        } else if (action instanceof LoginAction.TenantItemLoaded) {

            return switchToTenant(((LoginAction.TenantItemLoaded) action).getTenantItem());

        } else if (action instanceof LoginAction.Cancel) {

            return loadTenantsForLogin();

        } else if (action instanceof LoginAction.AccountsLoaded) {

            return loginAllAccounts(((LoginAction.AccountsLoaded) action).getAccounts());

        } else if (action instanceof LoginAction.AccountSelected) {

            return pricingForAccount(((LoginAction.AccountSelected) action).getAccountItem());

        } else if (action instanceof LoginAction.AccountLoaded) {

            return switchAccountTenant(((LoginAction.AccountLoaded) action).getAccountItem());

        } else if (action instanceof LoginAction.TenantSelected) {

            return loginByTenantCode(((LoginAction.TenantSelected) action).getTenantId());

        } else {

            return emitAction(action);
        }

    }

    /**
     * The session store is cleared when this method is called, before the returned stream is
     * subscribed. The registration check then decides the flag carried by AccountChecked.
     */
    private Observable<Action> switchToTenant(MultiTenantItem item) {
        sessionStore.clear();
        return tenantRepository.isTenantRegistered(item.getTenantId())
                .map(b -> buildTenantSwitched(item, b))
                .cast(Action.class)
                .toObservable();
    }

    /**
     * Wraps the tenant item in an AccountItem whose first argument is false, so AccountChecked
     * carries the same shape here as it does for an account switch.
     */
    private static LoginAction.AccountChecked buildTenantSwitched(MultiTenantItem item, Boolean b) {
        return new LoginAction.AccountChecked(new AccountItem(false, item), b);
    }


    /**
     * Looks up the tenant for the given login type and domain, then checks whether that tenant is
     * already stored. Reset is emitted first. Whatever fails in the chain, including the
     * already-logged-in signal, becomes a single action through toLoginErrorAction.
     */
    private Observable<Action> loginByTypeAndDomain(LoginAction.Next action) {

        return loginRepository.findTenant(action.getLoginType(), action.getTenantDomain())
                .flatMap(this::resolveTenant)
                .map(tenant -> toTenantLoginAction(action, tenant))
                .onErrorReturn(error -> toLoginErrorAction(action, error))
                .toObservable().startWith(new LoginAction.Reset());
    }

    private SingleSource<Tenant> resolveTenant(Tenant tenant) {
        return tenantRepository.getSortedItems()
                .flatMap(items -> loginExistingTenant(tenant, items));
    }

    /**
     * Uses the first stored item whose tenant id equals the found tenant's id. If no item matches,
     * the found tenant passes through unchanged, so the flow goes on as a fresh login.
     */
    private SingleSource<Tenant> loginExistingTenant(Tenant tenant, List items) {
        for (Object object : items) {
            MultiTenantItem item = (MultiTenantItem) object;
            if (item.getTenantId().equals(tenant.getId())) {
                // For SERVER logins the stored tenant code is passed as the login target. For
                // every other login type the stored domain is passed.
                String tenantCode = LoginType.SERVER.equals(item.getLoginType()) ? item.getTenantCode() : item.getDomain();
                String tenantName = item.getTenantName();
                String sessionKey = item.getSessionKey();
                String sessionVal = item.getSessionValue();
                LoginType loginType = item.getLoginType();
                // Logs in again with the stored session. If that succeeds, throwAlreadyLoggedIn
                // throws, so this map never returns a value. recoverTenantError passes that
                // exception on. Any other failure is replaced by a Tenant built from the stored id
                // and name, so the flow carries on.
                return loginRepository.loginAndSave(tenantCode, tenantName, sessionKey, sessionVal, loginType, true)
                        .map(MapEntry -> throwAlreadyLoggedIn(MapEntry))
                        .onErrorResumeNext(error -> recoverTenantError(item, error));
            }
        }

        return Single.just(tenant);
    }

    // A working stored session means the tenant is already logged in; report it through the error path.
    private static Tenant throwAlreadyLoggedIn(Map.Entry<LoginInfo, Map> loginEntry) {
        LoginInfo loginInfo = loginEntry.getKey();
        // The id in the exception comes from the login response, not from the stored item.
        throw new AlreadyLoggedInTenantException(loginInfo.tenantId);
    }

    /**
     * Only AlreadyLoggedInTenantException stays an error. Every other error is swallowed here.
     */
    private static SingleSource<Tenant> recoverTenantError(MultiTenantItem item, Throwable error) {
        if (error instanceof AlreadyLoggedInTenantException) {
            return Single.error(error);
        } else {
            return Single.just(new Tenant(item.getTenantId(), item.getTenantName()));
        }

    }

    /**
     * Used only as a signal inside the reactive chain. toLoginErrorAction turns it into
     * AlreadyLoggedInTenant, and toErrorAction turns it into TenantChangeCompleted.
     */
    private static class AlreadyLoggedInTenantException extends RuntimeException {
        private final String loggedTenantId;

        public AlreadyLoggedInTenantException(String loggedTenantId) {
            this.loggedTenantId = loggedTenantId;
        }
    }

    private static com.pridalio.architecture.contract.Action toTenantLoginAction(LoginAction.Next action, Tenant tenant) {
        return new LoginAction.ValidDomain(tenant, action.getTenantDomain(), action.getLoginType());
    }

    /**
     * Every error is logged as a warning before it is mapped. The already-logged-in signal keeps
     * the tenant id from the response and the switch-directly flag from the Next action.
     */
    private static com.pridalio.architecture.contract.Action toLoginErrorAction(LoginAction.Next action, Throwable e) {
        BaseLog.w(e);
        if (e instanceof AlreadyLoggedInTenantException) {
            return new LoginAction.AlreadyLoggedInTenant(((AlreadyLoggedInTenantException) e).loggedTenantId, action.isSwitchDirectly());
        } else if (e instanceof NetworkException) {
            return new LoginAction.NetworkError((NetworkException) e);
        } else if (e instanceof DorvitroException) {
            final int errorCode = ((DorvitroException) e).getErrorCode();
            // Error code -100201 is answered with Empty. Every other DorvitroException code is
            // reported as a ServiceError holding the code as text.
            if (errorCode == -100201) {
                return new LoginAction.Empty();
            }
            return new LoginAction.ServiceError(String.valueOf(errorCode));
        } else if (e instanceof HttpException) {
            final int code = ((HttpException) e).getCode();
            return new LoginAction.ServiceError(String.valueOf(code));
        }
        // Errors of any other type are reported by class name. An IllegalStateException, for
        // example, becomes ServiceError("IllegalStateException").
        return new LoginAction.ServiceError(e.getClass().getSimpleName());
    }

    /**
     * Logs in to the tenant the user confirmed moving to. A true result completes the change. A
     * false or null result emits nothing, because Boolean.TRUE.equals(null) is false.
     */
    private Observable<Action> checkServerDomain(LoginAction.AlreadyLoggedTenantConfirm action) {

        String tenantId = action.getMoveTenantId();
        return tenantRepository.loginByTenantId(tenantId)
                .flatMapObservable(loginResult -> toAccessResultAction(loginResult));

    }

    private ObservableSource toAccessResultAction(Boolean loginResult) {
        if (Boolean.TRUE.equals(loginResult)) {
            return Observable.just(new LoginAction.TenantChangeCompleted());
        } else {
            return emitNothing();
        }
    }

    /**
     * Reads the stored tenants first, because the retry case depends on whether any exist.
     */
    private Observable<Action> checkExistingLogin(LoginAction.TenantCheck action) {
        final boolean retry = action.isRetry();
        final String domain = action.getDomain();
        return tenantRepository.getSortedItems()
                .flatMapObservable(items -> decideExistingLogin(retry, domain, action, items));
    }

    /**
     * The order of checks decides the result. A retry with at least one stored tenant (a null list
     * counts as empty) closes the screen, whatever the domain. Otherwise a non-empty domain is
     * treated as a tenant id and checked. Only then are the login steps built, with an empty or
     * null domain.
     */
    private ObservableSource decideExistingLogin(boolean isRetry, String domain, LoginAction.TenantCheck action, List items) {
        if (isRetry && !CollectionUtils.isEmpty(items)) {
            return Observable.just(new LoginAction.Close());
        } else if (!TextUtils.isEmpty(domain)) {
            return checkTenantAccess(domain);
        } else {
            return buildLoginSteps(action.isActive(), domain, false);
        }
    }

    /**
     * Refreshing is built with Observable.just and subscribed first by merge, so it is emitted
     * before the footprint list or any tenant-domain result. Those later steps are emitted in
     * whatever order they complete.
     */
    private Observable<Action> buildLoginSteps(boolean isActive, String tenantId, boolean isRefreshed) {
        List<Observable<Action>> steps = new ArrayList<>();

        steps.add(Observable.just(new LoginAction.Refreshing(isRefreshed)));
        steps.add(fetchAccountList());

        // With the flag off and no tenant id, the steps wait for checkMemberTenant. Its result is
        // ignored by mergeSteps, so the call only delays the steps, and an error from it ends the
        // stream before they run.
        if (!isActive && (tenantId == null || tenantId.isEmpty())) {
            return tenantRepository.checkMemberTenant()
                    .flatMapObservable(result -> mergeSteps(steps, result));
        } else {
            // This branch is also reached when isActive is true and the tenant id is empty. In
            // that case only the Refreshing step and the account-list step are merged.
            if (tenantId != null && !tenantId.isEmpty()) {
                steps.add(loginByTenantId(tenantId));
            }
            return Observable.merge(steps);
        }
    }

    private static ObservableSource<Action> mergeSteps(List<Observable<Action>> steps, Boolean result) {
        return Observable.merge(steps);
    }

    private Observable<Action> loginByTenantId(String tenantId) {
        return tenantRepository.getSortedItems()
                .flatMapObservable(tenantItems -> findTenantById(tenantId, tenantItems));
    }

    /**
     * Emits TenantDomainLoaded for the first item with an exactly equal, non-null tenant id. A
     * null list, an empty list or no match emits nothing.
     */
    private ObservableSource findTenantById(String tenantId, List<MultiTenantItem> items) {
        if (items == null || items.isEmpty()) return emitNothing();

        for (MultiTenantItem item : items) {
            String tid = item.getTenantId();
            if (tid != null && tid.equals(tenantId)) {
                final LoginType loginType = item.getLoginType();
                final String server = item.getDomain();
                final String code = item.getTenantCode();
                // Non-SERVER login types use the stored tenant code as the domain value, and
                // SERVER uses the stored domain.
                String domain = !LoginType.SERVER.equals(loginType) ? code : server;
                return Observable.just(new LoginAction.TenantDomainLoaded(loginType, domain));
            }
        }

        return emitNothing();
    }

    /**
     * Each emission of footprints becomes one Loaded action.
     */
    private Observable<Action> fetchAccountList() {
        return sessionStore.getFootPrints()
                .map(LoginAction.Loaded::new)
                .cast(Action.class)
                .toObservable();
    }

    /**
     * Runs these steps in order: log in and save the session, register the login with the tenant
     * repository, store the login target when the session was added with activation, then fetch
     * pricing, the matching stored item and the access map. Any failure becomes one action through
     * toLoginFailure. Reset comes first.
     */
    private Observable<Action> loginWithSessionInfo(LoginAction.CheckSession action) {

        final boolean isSignUp = action.isActivateWhenAdded();
        final LoginType type = action.getLoginType();
        final String domainOrCode = action.getDomainOrCode();
        final String tenantName = action.getTenantName();
        // The domain is derived once from the login type and the domain-or-code value. The same
        // domain is used for login and for both pricing requests.
        final String domain = loginRepository.toDomain(type, domainOrCode);

        return loginRepository.loginAndSave(domain, tenantName, action.getSessionKey(), action.getSessionValue(), type, isSignUp)
                .flatMap(MapEntry -> toLoginEntry(type, MapEntry))
                .doOnSuccess(loginInfo -> cacheTenantLogin(isSignUp, type, domainOrCode, loginInfo))
                .flatMap(loginInfo -> checkPricingForLogin(domain, action, loginInfo))
                .onErrorReturn(error -> toLoginFailure(error))
                .toObservable()
                .doOnNext(this::handleLoggedIn)
                .startWith(new LoginAction.Reset());
    }

    /**
     * The Boolean from tenantRepository.login is ignored by extractLoginInfo. The LoginInfo from
     * the entry is passed on whether the result is true or false.
     */
    private SingleSource<LoginInfo> toLoginEntry(final LoginType type, Map.Entry<LoginInfo, Map> entry) {
        return tenantRepository.login(entry, null, type)
                .map(result -> extractLoginInfo(entry, result));
    }

    private static LoginInfo extractLoginInfo(Map.Entry<LoginInfo, Map> entry, Boolean result) {
        return entry.getKey();
    }

    private void cacheTenantLogin(final boolean isSignUp, final LoginType type, final String domainOrCode, LoginInfo loginInfo) {
        if (isSignUp) {
            sessionStore.setLoginTarget(type, domainOrCode);
        }
    }

    /**
     * zip emits only after all three requests succeed, and one failure fails the whole step. When
     * no stored item has this login's session value, first substitutes MultiTenantItem.EMPTY_ITEM,
     * so an unmatched session does not fail the zip.
     */
    private SingleSource<Action> checkPricingForLogin(String domain, LoginAction.CheckSession action, LoginInfo loginInfo) {
        return Single.zip(loginRepository.fetchPricingCode(domain, action.getSessionKey(), action.getSessionValue()),
                tenantRepository.getSortedItems()
                        .flatMapObservable(Observable::fromIterable)
                        .filter(item -> isSameSession(loginInfo, item))
                        .first(MultiTenantItem.EMPTY_ITEM),
                loginRepository.fetchServiceAcl(domain, action.getSessionKey(), action.getSessionValue()),
                (pricingEntry, item, userRole) -> toLoginSuccessAction(loginInfo, pricingEntry, item, userRole));
    }

    private static boolean isSameSession(LoginInfo loginInfo, MultiTenantItem item) {
        return item.getSessionValue().equals(loginInfo.session.getValue());
    }

    private static com.pridalio.architecture.contract.Action toLoginSuccessAction(LoginInfo loginInfo, Map.Entry<PricingCode, PricingPlan> pricingEntry, MultiTenantItem item, Map userRole) {
        return new LoginAction.AccountsLoadedSuccess(loginInfo,
                pricingEntry.getKey(), pricingEntry.getValue(),
                item, userRole);
    }

    private static com.pridalio.architecture.contract.Action toLoginFailure(Throwable error) {

        // A DorvitroException with a request URL becomes ShowNotice for that URL, and one without a
        // URL becomes InvalidSession with its error code. Every non-network error of another type
        // is treated as HTTP 401.
        if (error instanceof DorvitroException) {
            final DorvitroException e = (DorvitroException) error;
            String retryUrl = e.getRequestUrl();
            if (retryUrl != null && !retryUrl.isEmpty()) {
                return new LoginAction.ShowNotice(retryUrl);
            } else {
                return new LoginAction.InvalidSession(e.getErrorCode());
            }
        } else if (error instanceof NetworkException) {
            return new LoginAction.NetworkError((NetworkException) error);
        } else {
            return new LoginAction.InvalidSession(HttpURLConnection.HTTP_UNAUTHORIZED);
        }
    }

    /**
     * Runs inside doOnNext, so the database is cleared before the success action reaches
     * downstream. Error actions pass through without clearing anything.
     */
    private void handleLoggedIn(com.pridalio.architecture.contract.Action action) {
        if (action instanceof LoginAction.AccountsLoadedSuccess) {
            loginRepository.clearDatabase();
        }
    }

    /**
     * Emits Reset, then one AccountListLoaded holding every stored tenant.
     */
    private Observable<Action> loadTenantsForLogin() {
        return tenantRepository.getSortedItems()
                .map(items -> markActiveAccounts(items))
                .map(items -> toAccountListAction(items))
                .toObservable()
                .startWith(new LoginAction.Reset());
    }

    /**
     * Changes each stored item in place: it is marked active only when its member id equals the
     * current member id. The current id is read again for every item.
     */
    private List markActiveAccounts(List<MultiTenantItem> items) {
        List accountItems = new ArrayList<>();
        for (MultiTenantItem item : items) {
            item.setActive(item.getMemberId().equals(loginRepository.getCurrentMemberId()));
            accountItems.add(new AccountItem(false, item));
        }
        return accountItems;
    }

    private static com.pridalio.architecture.contract.Action toAccountListAction(List accountItems) {
        return new LoginAction.AccountListLoaded(accountItems);
    }

    /**
     * flatMap logs in to all accounts at the same time, so results interleave. Each account's
     * stream starts with its own Reset, so one Reset is emitted per account. An empty list
     * completes without emitting anything.
     */
    private Observable<Action> loginAllAccounts(List<AccountItem> items) {
        return Observable.fromIterable(items)
                .flatMap(this::loginAccount);
    }

    private ObservableSource<Action> loginAccount(AccountItem item) {
        final LoginType type = item.getLoginType();
        final String code = item.getTenantCode();
        final String domain = loginRepository.toDomain(type, code);
        final String tenantName = item.getTenantName();

        // Passes false for the last flag, unlike the stored-session check in loginExistingTenant.
        // On success the tenant repository's login info is updated before AccountAdded is built.
        return loginRepository.loginAndSave(domain, tenantName, item.getSessionKey(), item.getSessionValue(), type, false)
                .doOnSuccess(MapEntry -> saveTenantSession(tenantName, type, MapEntry))
                .map(MapEntry -> toAccountLoginAction(item, MapEntry))
                .onErrorReturn(error -> toAccountErrorAction(item, error))
                .toObservable()
                .startWith(new LoginAction.Reset());
    }

    private void saveTenantSession(String tenantName, LoginType type, Map.Entry<LoginInfo, Map> MapEntry) {
        tenantRepository.updateLoginInfo(MapEntry, tenantName, type);
    }

    private com.pridalio.architecture.contract.Action toAccountLoginAction(AccountItem item, Map.Entry<LoginInfo, Map> MapEntry) {
        return new LoginAction.AccountAdded(fillAccountItem(item, MapEntry, true));
    }

    /**
     * HTTP 401 does not become an error action. The same item is marked invalid and still added,
     * so the account stays listed. Any other HTTP code becomes ServiceError with the code as text,
     * for example 500 gives "500". Other types, including DorvitroException, are reported by class
     * name.
     */
    private static com.pridalio.architecture.contract.Action toAccountErrorAction(AccountItem item, Throwable error) {
        if (error instanceof NetworkException) {
            return new LoginAction.NetworkError((NetworkException) error);
        } else if (error instanceof HttpException) {
            int errorCode = ((HttpException) error).getCode();
            if (errorCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                item.setValid(false);
                return new LoginAction.AccountAdded(item);
            }
            return new LoginAction.ServiceError(String.valueOf(errorCode));
        }
        return new LoginAction.ServiceError(error.getClass().getSimpleName());
    }

    /**
     * Changes and returns the same AccountItem. The profile path is appended directly after the
     * domain, so it needs its own leading slash for the URL to be well formed.
     */
    private AccountItem fillAccountItem(AccountItem item, Map.Entry<LoginInfo, Map> loginInfoMapEntry, boolean isValid) {
        LoginInfo loginInfo = loginInfoMapEntry.getKey();
        item.setName(loginInfo.memberName);
        item.setProfileUrl(String.format("https://%s%s", loginInfo.tenantDomain, loginInfo.memberProfileUrl));
        item.setValid(isValid);
        return item;
    }


    /**
     * Fetches the pricing plan with the account's stored session and tags it with the account's
     * tenant id. Errors go through the shared toErrorAction.
     */
    private Observable<Action> pricingForAccount(AccountItem item) {
        final LoginType type = item.getLoginType();
        final String code = item.getTenantCode();
        final String domain = loginRepository.toDomain(type, code);
        return loginRepository.fetchPricingPlan(domain, item.getSessionKey(), item.getSessionValue())
                .map(pricingPlan -> toPricingAction(item, pricingPlan))
                .onErrorReturn(this::toErrorAction)
                .toObservable()
                .startWith(new LoginAction.Reset());
    }

    private static com.pridalio.architecture.contract.Action toPricingAction(AccountItem item, PricingPlan pricingPlan) {
        return new LoginAction.TenantPricingLoaded(item.getTenantId(), pricingPlan);
    }

    /**
     * Works like switchToTenant, except that the session store is not cleared and the given
     * AccountItem is used as it is.
     */
    private Observable<Action> switchAccountTenant(AccountItem item) {
        return tenantRepository.isTenantRegistered(item.getTenantId())
                .map(b -> toAccountSwitchedAction(item, b))
                .cast(Action.class)
                .toObservable();
    }

    private static LoginAction.AccountChecked toAccountSwitchedAction(AccountItem item, Boolean b) {
        return new LoginAction.AccountChecked(item, b);
    }

    /**
     * Tenant ids are compared without regard to case. Each matching stored item starts its own
     * domain login with switch-directly set, so several matches give several interleaved flows. No
     * match emits only the leading Reset.
     */
    private Observable<Action> checkTenantAccess(String tenantId) {

        return tenantRepository.getSortedItems()
                .flatMapObservable(Observable::fromIterable)
                .filter(item -> isSameTenantId(tenantId, item))
                .flatMap(this::loginTenant)
                .onErrorReturn(this::toErrorAction)
                .cast(Action.class)
                .startWith(new LoginAction.Reset());
    }

    private static boolean isSameTenantId(String tenantId, MultiTenantItem item) {
        return item.getTenantId().equalsIgnoreCase(tenantId);
    }

    private ObservableSource<Action> loginTenant(MultiTenantItem item) {
        // The stored tenant code is passed as the domain for every login type.
        LoginAction.Next action = new LoginAction.Next(item.getLoginType(), item.getTenantCode(), true);
        return loginByTypeAndDomain(action);
    }

    /**
     * The only handler here that sets schedulers. The login runs on the IO scheduler, and the
     * result is mapped to Success on the Android main thread.
     */
    private Observable<Action> loginByTenantCode(String tenantId) {
        return tenantRepository.loginByTenantId(tenantId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(loginResp -> toTenantAccessAction(loginResp))
                .onErrorReturn(error -> toErrorAction(error))
                .toObservable()
                .startWith(new LoginAction.Reset());
    }

    private static com.pridalio.architecture.contract.Action toTenantAccessAction(Boolean loginResp) {
        return new LoginAction.Success(loginResp);
    }

    /**
     * Shared by several handlers. The already-logged-in signal counts as a completed tenant change
     * here, unlike in toLoginErrorAction.
     */
    private com.pridalio.architecture.contract.Action toErrorAction(Throwable error) {
        BaseLog.w(error);
        if (error instanceof NetworkException) {
            return new LoginAction.NetworkError((NetworkException) error);
        } else if (error instanceof HttpException) {
            final int code = ((HttpException) error).getCode();
            return new LoginAction.ServiceError(String.valueOf(code));
        } else if (error instanceof AlreadyLoggedInTenantException) {
            return new LoginAction.TenantChangeCompleted();
        } else {
            return new LoginAction.ServiceError(error.getClass().getSimpleName());
        }
    }

}
