/*
 * Hosts the login flow as an abstract base activity: it reads launch extras, builds a view model
 * wired to one login middleware, and turns each emitted view state into a fragment transaction, a
 * result, a dialog or a dispatched action. onCreate has to call readIntentExtras before
 * setupViewModel and the first TenantCheck dispatch, because that action carries the flags read
 * from the intent. After recreation, the state that was current at restore time is skipped once,
 * since the fragment manager has already rebuilt its fragments. Subclasses supply the domain
 * suffix, what happens to a ready tenant and how notice URLs open.
 */
package com.dorvitro.login.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.dorvitro.account.AccountRepository;
import com.dorvitro.account.LoginRepository;
import com.dorvitro.dialog.CommonDialog;
import com.dorvitro.dialog.DialogFactory;
import com.dorvitro.entity.ACL;
import com.dorvitro.entity.DorvitroService;
import com.dorvitro.entity.LoginType;
import com.dorvitro.entity.MultiTenantItem;
import com.dorvitro.entity.PricingCode;
import com.dorvitro.entity.PricingPlan;
import com.dorvitro.error.NetworkException;
import com.dorvitro.login.LoginViewModel;
import com.dorvitro.login.R;
import com.dorvitro.login.action.LoginAction;
import com.dorvitro.login.middleware.LoginMiddleware;
import com.dorvitro.login.ui.fragment.LoginWebViewFragment;
import com.dorvitro.login.ui.fragment.TenantInputFragment;
import com.dorvitro.login.ui.fragment.account.AccountListFragment;
import com.dorvitro.login.viewstate.ViewState;
import com.dorvitro.repository.RepositoryHolder;
import com.dorvitro.tenant.FootPrintRepository;
import com.dorvitro.tenant.MultiTenantRepository;
import com.pridalio.architecture.contract.State;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Map;

public abstract class LoginActivity extends AppCompatActivity {
    /**
     * Created for each activity instance; the login repository below and the repositories passed
     * to the middleware all come from this one holder.
     */
    private final RepositoryHolder repositoryComponent = new RepositoryHolder();
    /**
     * Depends on repositoryComponent already existing, which holds because field initializers run
     * in declaration order.
     */
    protected final LoginRepository accountManager = repositoryComponent.getTenantContext();
    protected View rootView;
    protected LoginViewModel viewModel;
    protected boolean addAccount;
    /**
     * A non-empty value marks the renewal flow: the web view is then added without animation or
     * back stack entry, and only then are service errors shown as a dialog.
     */
    protected String renewAccount = null;
    protected io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Assigned in getLoginMiddleware, so openLoginWebView can only build its host after
     * setupViewModel has run.
     */
    private com.dorvitro.tenant.LoginRepository authHelper;
    private boolean showAccountSelect;
    private CommonDialog dialog;
    /**
     * Holds the view model's state at restore time so the observer can ignore its first replay;
     * the observer clears it on its first call whatever that state is.
     */
    private Object restoredState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_2);

        readIntentExtras();
        setupViewModel();

        initViews();
        // On recreation no new TenantCheck is dispatched, and the current state is captured so the
        // observer's replay of the latest value does not add the same fragments a second time.
        if (savedInstanceState != null) {
            // Fragments for this state were restored by the fragment manager.
            restoredState = viewModel.getStateLiveData().getValue();
            return;
        }
        viewModel.dispatch(new LoginAction.TenantCheck(addAccount, renewAccount, showAccountSelect));
    }


    /**
     * @CAUTION 이렇게 하는 것 말고는 없을까요..
     */
    @Override
    public void onBackPressed() {
        if (!handleBackInWebView()) {
            super.onBackPressed();
        }
    }

    protected boolean handleBackInWebView() {
        // Uses the same tag that showWebViewFragment adds the web view under.
        boolean isLoginWebViewShown = getSupportFragmentManager().findFragmentByTag("LoginWebViewFragmentTag") != null;
        if (isLoginWebViewShown) {
            // False lets the default back handling pop the back stack or finish the activity.
            return ((LoginWebViewFragment) getSupportFragmentManager().findFragmentByTag("LoginWebViewFragmentTag")).goBackInWebView();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also releases subscriptions that subclasses add to this container.
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    protected void readIntentExtras() {
        addAccount = getIntent().getBooleanExtra("extraAddAccount", false);
        // Null when the extra is absent; TextUtils.isEmpty then treats it as the normal,
        // non-renewal flow.
        renewAccount = getIntent().getStringExtra("extra_renew_account");
        showAccountSelect = getIntent().getBooleanExtra("extra_show_account_select_fragment", false);
    }

    protected void finishWithResult() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void setupViewModel() {
        LoginMiddleware loginMiddleware = getLoginMiddleware();
        ViewState.Initial initialState = new ViewState.Initial();
        // ViewModelProvider uses this factory only when no instance is stored yet, so after
        // recreation the existing view model and its current state are kept.
        LoginViewModel.LoginViewModelFactory viewModelFactory = new LoginViewModel.LoginViewModelFactory(initialState, Collections.singletonList(loginMiddleware));
        viewModel = new ViewModelProvider(this, viewModelFactory).get(LoginViewModel.class);
        viewModel.getStateLiveData().observe(this, state -> {
            // Example: restored on LoginPage P, the first emission is P, matches skipped and
            // returns; later emissions are dispatched. If the first emission differs, it is
            // dispatched normally.
            Object skipped = restoredState;
            restoredState = null;
            if (state != null && state == skipped) {
                return;
            }
            dispatchEvent(state);
        });
        // Seeds the login type with the last one used, before any LoginPage state overwrites it.
        viewModel.getLoginType().setValue(accountManager.getLastLoginType());
    }

    private LoginMiddleware getLoginMiddleware() {
        FootPrintRepository footPrintRepository = new FootPrintRepository(accountManager);
        AccountRepository accountRepository = accountManager.getAccountRepository();
        authHelper = new com.dorvitro.tenant.LoginRepository(accountRepository, accountManager);
        MultiTenantRepository multiTenantRepository = new MultiTenantRepository(
                repositoryComponent.getAccountRepository(getApplicationContext()),
                accountManager,
                accountRepository
        );
        return new LoginMiddleware(footPrintRepository, authHelper, multiTenantRepository);
    }

    private void initViews() {
        findRootView();
    }

    private void findRootView() {
        rootView = findViewById(R.id.root_view);
    }

    private void dispatchEvent(final State state) {
        if (state instanceof ViewState.Loading) {
            showAccountSelectFragment();
        } else if (state instanceof ViewState.ToggleState) {
            // The enabled flag picks between the animated, back-stacked variant and the plain one.
            showTenantFragment(((ViewState.ToggleState) state).getEnabled());
        } else if (state instanceof ViewState.LoginPage) {
            openLoginWebView((ViewState.LoginPage) state);
        } else if (state instanceof ViewState.LoginCompletion) {
            ViewState.LoginCompletion completion = (ViewState.LoginCompletion) state;
            onTenantReady(completion.getTenantItem(),
                    completion.getPricingCode(),
                    completion.getPricingPlan(),
                    completion.getServiceToAcl(),
                    completion.getLoginInfo().memberRole
            );
        } else if (state instanceof ViewState.NoticePage) {
            openUrl(((ViewState.NoticePage) state).getUrl());
        } else if (state instanceof ViewState.TenantChangeCompleted) {
            finishWithResult();
        } else if (state instanceof ViewState.ServiceError) {
            ViewState.ServiceError error = (ViewState.ServiceError) state;
            showNetworkError(error.getThrowable(), error.getErrorCode());
        } else if (state instanceof ViewState.AlreadyLoggedInTenant) {
            ViewState.AlreadyLoggedInTenant loggedIn = (ViewState.AlreadyLoggedInTenant) state;
            // Only acts when switchDirectly is true; otherwise the state causes no change here.
            notifyTenantSelected(loggedIn.getTenantId(), loggedIn.getSwitchDirectly());
        }
    }

    protected abstract void onTenantReady(MultiTenantItem tenantItem, PricingCode pricingCode, PricingPlan pricingPlan, Map<DorvitroService, ACL> serviceToAcl, String memberRole);

    protected abstract void openUrl(String url);

    private void showAccountSelectFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // No animation by default; showTenantFragment replaces these when it animates.
        transaction.setCustomAnimations(0, 0, 0, 0);
        AccountListFragment fragment = AccountListFragment.newInstance();
        transaction
                .add(R.id.root_view, fragment, "AccountSelectFragmentTag")
                .commit();
    }

    private void showTenantFragment(boolean shouldAnimate) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(0, 0, 0, 0);
        TenantInputFragment fragment = TenantInputFragment.newInstance();
        // The animated variant goes on the back stack so back pops it with the reverse slide; the
        // plain variant becomes a base layer with no back stack entry.
        if (shouldAnimate) {
            transaction.setCustomAnimations(
                    R.anim.account_list_slide_right_to_left,
                    R.anim.account_list_slide_to_left,
                    R.anim.account_list_slide_to_right,
                    R.anim.account_list_slide_left_to_right);
            transaction
                    .add(R.id.root_view, fragment, "LoginTenantFragmentTag")
                    .addToBackStack(null)
                    .commit();
        } else {
            transaction
                    .add(R.id.root_view, fragment, "LoginTenantFragmentTag")
                    .commit();
        }
    }

    private void showWebViewFragment(String url, String title) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        LoginWebViewFragment fragment = LoginWebViewFragment.newInstance(url, title, isCookieSyncEnabled());
        // Normal login slides the page in and records a back stack entry. In renewal the page is
        // added flat, so back goes through the web view history and then leaves the activity.
        if (TextUtils.isEmpty(renewAccount)) {
            transaction.setCustomAnimations(
                    R.anim.account_list_slide_right_to_left, 0,
                    0, R.anim.account_list_slide_left_to_right);
            transaction
                    .add(R.id.root_view, fragment, "LoginWebViewFragmentTag")
                    .addToBackStack(null)
                    .commit();
        } else {
            transaction.setCustomAnimations(0, 0, 0, 0);
            transaction
                    .add(R.id.root_view, fragment, "LoginWebViewFragmentTag")
                    .commit();
        }
    }

    private void openLoginWebView(ViewState.LoginPage state) {
        String title = state.getTenant().getName();
        LoginType loginType = state.getLoginType();
        String message = state.getDomainOrCode();

        // Stored in the view model so the chosen login type and entered value outlast the web view
        // fragment.
        viewModel.getLoginType().setValue(loginType);
        viewModel.getMessage().setValue(message);

        String prefix = "https://";
        String urlDomain = authHelper.toDomain(loginType, message);
        String postfix = getDomainSuffix();
        // The three parts are joined without separators, so any dot or path separator has to come
        // from the domain or suffix values.
        String url = prefix + urlDomain + postfix;

        showWebViewFragment(url, title);
    }

    public abstract String getDomainSuffix();

    /**
     * Subclasses can override this to turn cookie sync off in the web view fragment.
     */
    protected boolean isCookieSyncEnabled() {
        return true;
    }

    private void notifyTenantSelected(String tenantId, boolean switchDirectly) {
        if (switchDirectly) {
            viewModel.dispatch(new LoginAction.AlreadyLoggedTenantConfirm(tenantId));
        }
    }

    private void showNetworkError(final Throwable throwable, String code) {
        // Outside the renewal flow, errors return here without any message.
        if (TextUtils.isEmpty(renewAccount)) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        // Connectivity-type failures get the network status text; other failures get the generic
        // text plus the code in parentheses, so code "503" is appended as "(503)".
        if (throwable instanceof NetworkException
                || throwable instanceof UnknownHostException
                || throwable instanceof SocketTimeoutException) {
            sb.append(getResources().getString(R.string.alert_network_status_exception))
                    .append("\n")
                    .append(getResources().getString(R.string.postfix_login_error));
        } else {
            sb.append(getResources().getString(R.string.network_error));
            if (!TextUtils.isEmpty(code)) {
                sb.append("(").append(code).append(")");
            }
            sb.append("\n")
                    .append(getResources().getString(R.string.postfix_login_error));
        }
        // A dialog already showing is kept, so repeated errors do not stack; confirming it
        // finishes the activity.
        if (dialog == null || !dialog.isShowing()) {
            dialog = DialogFactory.createConfirmDialog(
                    this, sb.toString(),
                    this::finish
            );
            dialog.show();
        }
    }
}
