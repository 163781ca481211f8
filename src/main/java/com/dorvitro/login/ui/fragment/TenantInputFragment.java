/*
 * Handles the first login step, where the user types or picks a tenant domain and chooses a login
 * type. Text, emptiness and history picks come from the input and history layouts as RxJava
 * streams. All these subscriptions sit in one CompositeDisposable, which is cleared when the view
 * is destroyed. A domain the user submits becomes a LoginAction.Next on the activity-scoped
 * LoginViewModel. The view model's login-type LiveData is shared by the type menu, the history
 * picker and the input field. States coming back from the view model drive the progress view, the
 * history list, error displays on the input field, and dialogs. The session-error dialogs end by
 * relaunching the app.
 */
package com.dorvitro.login.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.auth.SystemLoginActivity;
import com.dorvitro.dialog.CommonDialog;
import com.dorvitro.dialog.DialogFactory;
import com.dorvitro.entity.LoginFootPrint;
import com.dorvitro.entity.LoginType;
import com.dorvitro.login.LoginViewModel;
import com.dorvitro.login.R;
import com.dorvitro.login.action.LoginAction;
import com.dorvitro.login.ui.view.LoginDomainInputLayout;
import com.dorvitro.login.ui.view.LoginHistoryLayout;
import com.dorvitro.login.ui.view.LoginTypeMenu;
import com.dorvitro.login.viewstate.ViewState;
import com.dorvitro.repository.RepositoryHolder;
import com.pridalio.android.toastappbase.log.BaseLog;
import com.pridalio.architecture.contract.State;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

public class TenantInputFragment extends Fragment {
    protected View tenantLayout;
    protected LoginDomainInputLayout domainInput;
    private TextView loginTypeSelector;

    private LoginHistoryLayout historyLayout;
    /**
     * Resolved once in the constructor from the RepositoryHolder created with this instance.
     */
    protected final LoginRepository accountManager;

    private Button nextButton;

    private View progressLayout;

    private LoginViewModel viewModel;

    /**
     * Holds all three input subscriptions. clear() disposes them but leaves the container
     * reusable, so a recreated view can subscribe again.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    private LoginTypeMenu loginTypeMenu;
    private final RepositoryHolder repositoryComponent = new RepositoryHolder();

    public TenantInputFragment() {
        accountManager = repositoryComponent.getTenantContext();
    }

    public static TenantInputFragment newInstance() {
        return new TenantInputFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tenant_input, container, false);

        bindViews(v);
        setupViews();

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        observeViewModel();
    }

    @Override
    public void onDestroyView() {
        disposables.clear();
        super.onDestroyView();
    }


    private void bindViews(View v) {
        tenantLayout = v.findViewById(R.id.tenant_layout);
        progressLayout = v.findViewById(R.id.progress_layout);
        domainInput = (LoginDomainInputLayout) v.findViewById(R.id.login_domain_input);
        historyLayout = (LoginHistoryLayout)v.findViewById(R.id.login_domain_history_layout);

        nextButton = (Button) v.findViewById(R.id.next_button);
        nextButton.setOnClickListener(this::onNextClicked);

        loginTypeSelector = (TextView)v.findViewById(R.id.tv_login_selector);
        loginTypeSelector.setOnClickListener(this::onLoginTypeSelectorClicked);

        v.findViewById(R.id.btn_report).setOnClickListener(this::onReportClicked);
    }

    private void onNextClicked(View v) {
        domainInput.submitInput();
    }

    private void onLoginTypeSelectorClicked(View v) {
        // The menu opens with the currently selected login type.
        loginTypeMenu.showForType(viewModel.getLoginType().getValue());

    }

    private void onReportClicked(View v) {
        sendEmail();
    }

    private void setupViews() {
        // The menu is anchored to loginTypeSelector, so bindViews has to run before this.
        setupLoginTypeMenu();
        observeEmptyDomain();
        observeDomainContent();
        observeHistorySelection();
    }


    private void observeViewModel() {
        if (getActivity() != null) {
            viewModel = new ViewModelProvider(getActivity()).get(LoginViewModel.class);
            viewModel.getStateLiveData().observe(getViewLifecycleOwner(), this::handleEvent);
            // The input field follows every login-type change, whether it comes from the menu,
            // applyFootPrint or elsewhere.
            viewModel.getLoginType().observe(getViewLifecycleOwner(), domainInput::setType);
        }
    }


    private void handleEvent(State viewState) {
        // The spinner shows only for ViewState.Idle and is hidden for every other state, including
        // those handled below.
        setProgressVisible(viewState instanceof ViewState.Idle);

        if(viewState instanceof ViewState.BeforeSigned) {
            // BeforeSigned fills the history with previously signed tenants; Finished later
            // empties it.
            historyLayout.showHistory(((ViewState.BeforeSigned) viewState).getSignedTenants());
        } else if(viewState instanceof ViewState.NextTenantLoaded) {
            ViewState.NextTenantLoaded next = (ViewState.NextTenantLoaded) viewState;
            LoginType loginType = next.getLoginType();
            String domain = next.getDomain();

            // The loaded tenant is written into the field and submitted, exactly as if the user
            // had typed it and pressed Next.
            domainInput.setType(loginType);
            domainInput.setText(domain);

            domainInput.submitInput();
        } else if(viewState instanceof ViewState.Finished) {
            historyLayout.showHistory(Collections.emptyList());
        }else if(viewState instanceof ViewState.Cancelled) {
            resetInput();
        }else if (viewState instanceof ViewState.ServiceError) {
            // The error code carried by ServiceError is passed to the input as the network error
            // text.
            setDomain(((ViewState.ServiceError)viewState).getErrorCode());
        } else if(viewState instanceof ViewState.Closed) {
            domainInput.showNotFoundError();
            tenantLayout.requestFocus();
        } else if(viewState instanceof ViewState.AlreadyLoggedInTenant) {
            ViewState.AlreadyLoggedInTenant alreadyLoggedInTenant = (ViewState.AlreadyLoggedInTenant) viewState;
            showAlreadyLoggedIn(alreadyLoggedInTenant.getTenantId(), alreadyLoggedInTenant.getSwitchDirectly());
        } else if(viewState instanceof ViewState.InvalidSession) {
            handleErrorCode(((ViewState.InvalidSession) viewState).getErrorCode());
        }
    }

    private void observeEmptyDomain() {
        disposables.add(
                domainInput.getEditTextEmptyObservable().subscribe(
                        this::setNextEnabled,
                        BaseLog::w
                )
        );
    }

    private void setNextEnabled(Boolean isContentsEmpty) {
        // The stream emits true for empty content, so Next is enabled only when the field has
        // text.
        nextButton.setEnabled(!isContentsEmpty);
    }

    private void observeDomainContent() {
        // throttleFirst keeps the first value in each 300 ms window and drops the rest, so two
        // submits 100 ms apart dispatch one Next. Results are moved to the main thread because the
        // handler calls LiveData.setValue.
        disposables.add(
                domainInput.getEditTextContentObservable()
                        .throttleFirst(300L, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError(BaseLog::w)
                        .subscribe(this::onDomainChanged, this::onDomainError)
        );
    }

    private void onDomainChanged(String domain) {
        // The domain is stored in the view model before dispatching; LoginWebViewFragment later
        // sends it along in CheckSession.
        viewModel.getMessage().setValue(domain);
        viewModel.dispatch(new LoginAction.Next(viewModel.getLoginType().getValue(), domain, false));
    }

    private void onDomainError(Throwable throwable) {
        // Resubscribe when an error occurs
        observeDomainContent();
        domainInput.showError(R.string.error_not_found_organization);
    }

    private void observeHistorySelection() {
        // debounce emits only after 500 ms with no new pick. For example, taps at 0 ms and 300 ms
        // apply only the second, at 800 ms.
        disposables.add(
                historyLayout.getSelectedItemObservable()
                        .debounce(500L, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::applyFootPrint, BaseLog::w)
        );
    }

    private void applyFootPrint(LoginFootPrint footPrint) {
        LoginType loginType = footPrint.getLoginType();

        // The type is set first, so the input field's observer switches type before the text is
        // filled in.
        viewModel.getLoginType().setValue(loginType);
        // SERVER entries are entered by domain; every other type is entered by tenant code.
        String domain = loginType == LoginType.SERVER ? footPrint.getTenantDomain() : footPrint.getTenantCode();

        domainInput.setText(domain);
        domainInput.submitInput();

    }

    private void showAlreadyLoggedIn(String tenantId, boolean switchDirectly) {
        // When switchDirectly is true, nothing is shown here.
        if(!switchDirectly) {
            domainInput.showAlreadyLoggedInError();
            tenantLayout.requestFocus();

            // The confirm dialog appears only when there is a tenant id. Its wording depends on
            // whether the host is SystemLoginActivity.
            if (!TextUtils.isEmpty(tenantId)) {
                String message = getString(getActivity() instanceof SystemLoginActivity
                        ? R.string.alert_already_logged_in_tenant
                        : R.string.alert_already_logged_in_tenant_move);
                CommonDialog dialog =
                        DialogFactory.createTwoButtonDialog(getActivity(), null, message,
                                android.R.string.ok, android.R.string.cancel);
                // Only confirming dispatches the switch to the already logged-in tenant.
                dialog.setConfirmListener(() -> moveToTenant(tenantId));
                dialog.show();
            }
        }
    }

    private void moveToTenant(String tenantId) {
        viewModel.dispatch(new LoginAction.AlreadyLoggedTenantConfirm(tenantId));
    }

    private void resetInput() {
        domainInput.showSslError();
        tenantLayout.requestFocus();
    }

    private void setDomain(String message) {
        domainInput.showNetworkError(message);
        tenantLayout.requestFocus();
    }

    private void handleErrorCode(int errorCode) {
        // For example, -400201 or -400202 shows the account-denied alert with a logout button. 403
        // shows the forbidden alert. 401 and any other code show the unauthorized alert.
        switch (errorCode){
            case -400202:
            case -400201:
                showMessageDialog(R.string.alert_account_denied, R.string.logout);

                break;
            case 401:
                showErrorDialog(R.string.alert_unauthorized);
                break;
            case 403:
                showErrorDialog(R.string.alert_forbidden);
                break;
            default:
                showErrorDialog(R.string.alert_unauthorized);
                break;
        }
    }

    private void showErrorDialog(int messageId) {
        showMessageDialog(messageId, android.R.string.ok);
    }

    private void showMessageDialog(int messageId, int positiveButtonLabel) {
        try {
            // Pressing the dialog button relaunches the app. If building or showing the dialog
            // throws, the app is relaunched straight away.
            DialogFactory.createConfirmDialogWithButton(getActivity(), null, getString(messageId), positiveButtonLabel,
                    this::restartApp)
                    .show();
        } catch(NullPointerException e) {
            BaseLog.w(e);
            restartApp();
        } catch(Exception e) {
            BaseLog.e(e);
            restartApp();
        }
    }

    private void restartApp() {
        // The relaunch is skipped when the fragment has no activity or the activity is already
        // finishing.
        if(getActivity() != null && !getActivity().isFinishing()) {
            String packageName = getActivity().getPackageName();
            startActivity(getActivity().getPackageManager().getLaunchIntentForPackage(packageName));
            getActivity().finish();
        }
    }

    private void setupLoginTypeMenu() {
        loginTypeMenu = new LoginTypeMenu(getActivity(), loginTypeSelector);
        loginTypeMenu.setOnMenuItemClickListener(this::onLoginTypeMenuItemClick);
    }

    private boolean onLoginTypeMenuItemClick(MenuItem item) {
        int id = item.getItemId();

        // Any item other than cloud or server selects GOV.
        if(id == R.id.login_type_cloud) {
            viewModel.getLoginType().setValue(LoginType.CLOUD);
        } else if(id == R.id.login_type_server) {
            viewModel.getLoginType().setValue(LoginType.SERVER);
        } else {
            viewModel.getLoginType().setValue(LoginType.GOV);
        }
        // Returning true marks the menu click as handled.
        return true;
    }

    private void sendEmail()  {
        try {
            // ACTION_SENDTO with a mailto URI opens an email app. If no app handles it,
            // ActivityNotFoundException is caught and a toast is shown instead.
            Uri uri = Uri.parse("mailto:support@service.example");
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra(Intent.EXTRA_EMAIL, "support@service.example");
            startActivity(intent);
        } catch(ActivityNotFoundException e) {
            Toast.makeText(getActivity(), getString(R.string.toast_send_email_fail), Toast.LENGTH_SHORT).show();
        }
    }


    private void setProgressVisible(boolean isVisible) {
        // The progress view is toggled both by handleEvent and indirectly through the view-model
        // state.
        progressLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
}
