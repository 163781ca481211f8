/*
 * Shared base for the app's screens. The constructor builds the account and setting repositories,
 * and onCreate builds the tenant view model, subscribes to restart events and local network
 * broadcasts, and routes view-model signals to relaunch, logout or notification-clearing actions.
 * Each resume checks that the stored tenant still matches the view model and then validates the
 * tenant's session against the server, opening a login-invalid dialog on HTTP 401. Channel error
 * codes become a toast or a single tracked dialog, and both logout paths refresh push registration
 * before logging out and reloading tenants. One CompositeDisposable holds the long-lived
 * subscriptions and is disposed in onDestroy.
 */
package com.dorvitro.messenger.ui.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.account.ServiceRepository;
import com.dorvitro.dialog.CommonDialog;
import com.dorvitro.dialog.DialogFactory;
import com.dorvitro.entity.LoginInfo;
import com.dorvitro.entity.LoginType;
import com.dorvitro.entity.MultiTenantItem;
import com.dorvitro.entity.Session;
import com.dorvitro.error.HttpException;
import com.dorvitro.messenger.AppConfig;
import com.dorvitro.messenger.DMApplication;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.ServiceRegistry;
import com.dorvitro.messenger.constants.NetworkState;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.multitenant.MultiTenantItemManager;
import com.dorvitro.messenger.network.DebugPreference;
import com.dorvitro.messenger.network.PreferenceProvider;
import com.dorvitro.messenger.permission.PermissionHelper;
import com.dorvitro.messenger.push.registration.PushRegistrar;
import com.dorvitro.messenger.ui.debug.DorvitroDebuggerService;
import com.dorvitro.messenger.ui.main.drawer.TenantViewModel;
import com.dorvitro.messenger.util.common.BadgeManager;
import com.dorvitro.messenger.util.download.DownloadHelper;
import com.dorvitro.messenger.util.download.DownloadStatus;
import com.dorvitro.messenger.util.system.notification.PushNotifier;
import com.dorvitro.messenger.util.ui.LauncherIntents;
import com.dorvitro.repository.RepositoryHolder;
import com.dorvitro.tenant.MultiTenantRepository;
import com.dorvitro.util.DownloadResultDialogFragment;
import com.gun0912.tedpermission.TedPermissionResult;
import com.gun0912.tedpermission.rx2.TedPermission;
import com.pridalio.android.toastappbase.log.BaseLog;
import com.pridalio.android.toastappbase.log.Logger;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses receive network changes through onNetworkStateChanged and error codes through
 * onErrorCode, both empty here, and can call the permission, download and logout helpers.
 */
public abstract class BaseActivity extends AppCompatActivity implements CommonCallbacks.ErrorListener {

    /**
     * Non-null only while registered with LocalBroadcastManager; registerNetworkReceiver and
     * unregisterNetworkReceiver use it to avoid registering twice or unregistering something never
     * registered.
     */
    protected NetworkStateReceiver networkStateReceiver;
    private PermissionHelper permissionHelper;
    protected final RepositoryHolder repositoryComponent;
    protected final LoginRepository accountManager;
    protected final ServiceRepository sessionStore;
    protected MultiTenantItemManager tenantUseCase;
    protected TenantViewModel tenantViewModel;
    protected DownloadHelper downloadManager;
    private CommonCallbacks.RefreshListener presenter;
    /**
     * Tracks the login-invalid dialog so onUnknownError shows at most one; its dismiss listener
     * resets it to null, and a new intent dismisses it.
     */
    private CommonDialog loginInvalidDialog;
    /**
     * Collects the restart, tenant-item and session-check subscriptions so onDestroy can dispose
     * them together.
     */
    private CompositeDisposable disposables;
    private CommonDialog restartDialog;
    /**
     * Last dialog opened by showChannelError; while it is showing, further channel errors are only
     * logged.
     */
    private CommonDialog dialog;

    public BaseActivity() {
        super();

        this.restartDialog = null;
        this.repositoryComponent = new RepositoryHolder();
        // These repositories are set in the constructor, so they are already usable when onCreate
        // and any subclass code run.
        this.accountManager = repositoryComponent.getTenantContext();
        this.sessionStore = repositoryComponent.getSettingRepository();
        // refreshPresenter delegates here; onDestroy sets it to null, so refreshPresenter must not
        // be called after onDestroy.
        this.presenter = new TokenRefresher(this, this.accountManager);
        this.disposables = new CompositeDisposable();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionHelper = new PermissionHelper(this);
        downloadManager = ServiceRegistry.getMultipleDownloadHelper();
        registerNetworkReceiver();

        // The view model must exist before observeViewModel binds to its LiveData and before
        // onResume compares its tenant id.
        initTenantViewModel();
        subscribeRestartEvents();
        observeViewModel();
    }

    private void initTenantViewModel() {
        com.dorvitro.account.MultiTenantRepository accountRepository = repositoryComponent.getAccountRepository(getApplicationContext());
        // Combines the account repository from the holder, accountManager and accountManager's own
        // account repository into the tenant repository the manager reads items from.
        com.dorvitro.tenant.MultiTenantRepository tenantRepository = new com.dorvitro.tenant.MultiTenantRepository(accountRepository, accountManager, accountManager.getAccountRepository());
        this.tenantUseCase = new MultiTenantItemManager(
                tenantRepository,
                DataComponent.getMessengerValidator()
        );
        TenantViewModel.Factory tenantViewModelFactory = new TenantViewModel.Factory(tenantUseCase, accountManager);
        // ViewModelProviders scopes the view model to this activity, so it outlives configuration
        // changes; the tenant id is set again on every onCreate.
        tenantViewModel = ViewModelProviders.of(this, tenantViewModelFactory).get(TenantViewModel.class);
        tenantViewModel.setTenantId(accountManager.getTenantId());
    }

    private void subscribeRestartEvents() {
        // Events arrive on an io thread and are observed on the main thread because
        // handleRestartEvent shows a dialog.
        disposables.add(
                DataComponent.getRestartApplicationPublisher().subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::handleRestartEvent));
    }

    private void handleRestartEvent(Object data) {
        // Only LoginInfo payloads trigger a restart prompt; any other object is ignored, which
        // also makes the cast in restartApplication hold.
        if (data instanceof LoginInfo) {
            // Prevents stacking prompts: a new dialog is created only when none exists or the
            // previous one is no longer showing.
            if (restartDialog == null || !restartDialog.isShowing()) {
                restartDialog = DialogFactory.createConfirmDialog(this, getString(R.string.error_temporary_error_restart), () -> restartApplication(data));
                // Not cancelable, so the only way out is the confirm button that runs
                // restartApplication.
                restartDialog.setCancelable(false);
                restartDialog.show();
            }
        }
    }

    private void restartApplication(Object data) {
        // Stores the new login info, clears the active one, starts a new task and then signals the
        // refresh; any exception is only logged so the dialog callback never throws.
        try {
            accountManager.setLoginInfo((LoginInfo) data);
            DataComponent.clearActiveLoginInfo();
            LauncherIntents.launchNewTask(this);
            DataComponent.refreshActiveLoginInfoAndRestart(new Object());
        } catch (Exception exception) {
            BaseLog.e(Logger.LogType.TRACKING_LOG, "[Restarting error] " + exception.toString());
        }
    }

    /**
     * The flag is ignored; every emission relaunches the app.
     */
    private void redirectToLogin(Boolean isSame) {
        LauncherIntents.launchApp(this);
    }

    private void observeViewModel() {
        // Each LiveData is bound to this activity's lifecycle: mention state relaunches, search
        // text clears the account and launches with that tenant, empty state clears and starts a
        // new task, selected tenant id cancels that tenant's notifications, and no-item state
        // clears, zeroes the badge and relaunches.
        tenantViewModel.getMentionState().observe(this, this::redirectToLogin);
        tenantViewModel.getSearchText().observe(this, this::handleLoginError);
        tenantViewModel.getEmptyState().observe(this, this::handleLogout);
        tenantViewModel.getSelectedTenantId().observe(this, this::showNotification);
        tenantViewModel.getNoItemState().observe(this, this::handleForcedLogout);
    }

    private void handleLoginError(String tenantId) {
        accountManager.clear();
        LauncherIntents.launchWithTenant(this, tenantId);
    }

    private void handleLogout(Boolean empty) {
        accountManager.clear();
        LauncherIntents.launchNewTask(this);
    }

    private void showNotification(String tenantId) {
        // TextUtils.isEmpty covers both null and empty ids, so no notification tag lookup happens
        // for them.
        if (!TextUtils.isEmpty(tenantId)) {
            PushNotifier.cancelNotificationsByTag(this, tenantId);
        }
    }

    private void handleForcedLogout(Boolean noItem) {
        accountManager.clear();
        // The badge is reset because the cleared account's unread counts no longer apply.
        BadgeManager.setBadgeCount(0);
        LauncherIntents.launchApp(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent dismisses a stale login-invalid dialog; its dismiss listener then clears
        // the field.
        if (loginInvalidDialog != null  && loginInvalidDialog.isShowing() ) {
            loginInvalidDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stored tenant id must be non-null here. If another screen switched tenants, the ids
        // differ and the app is relaunched; otherwise the hasTenant result decides the next step.
        String tenantId = accountManager.getTenantId();
        if (!tenantId.equals(tenantViewModel.getTenantId())) {
            LauncherIntents.launchApp(this);
        }
        else {
            tenantViewModel.hasTenant(tenantId).observe(this, exist -> onTenantValidated(tenantId, exist));
        }
    }

    private void onTenantValidated(String tenantId, Boolean exist) {
        // exist is unboxed, so the LiveData must not emit null. True opens the login-invalid
        // dialog; false goes on to check the tenant's stored session against the server.
        if (exist) {
            onUnknownError();
        }
        else {
            checkTenantItems(tenantId);
        }
    }

    private void checkTenantItems(String tenantId) {
        // Loads all stored tenant items, streams them one by one and checks the session of each
        // item whose tenant id equals the current one; load errors are logged as warnings.
        disposables.add(
                tenantUseCase.getItems()
                        .flatMapObservable(Observable::fromIterable)
                        .filter(entry -> matchesTenant(tenantId, entry))
                        .subscribe(this::registerSession, BaseLog::w)
        );
    }

    private static boolean matchesTenant(String tenantId, MultiTenantItem entry) {
        // Expects a non-null tenant id on every stored item.
        return entry.getTenantId().equals(tenantId);
    }

    private void registerSession(MultiTenantItem entry) {
        LoginType loginType = entry.getLoginType();
        // SERVER logins address the server by tenant code, every other login type by domain; for
        // example a SERVER item with code "acme" sends "acme".
        String tenantCode = LoginType.SERVER.equals(loginType) ? entry.getTenantCode() : entry.getDomain();
        Session session = entry.getSession();
        // Only the failure matters, so the success value is discarded; errors are observed on the
        // main thread because handleSessionError may open a dialog.
        disposables.add(accountManager.getAccountRepository()
                .checkSession(tenantCode, session.getKey(), session.getValue())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(this::handleSessionError)
                .subscribe());
    }

    private void handleSessionError(Throwable e) {
        if (e instanceof HttpException) {
            // Only an HTTP 401 is treated as an invalid login; other HTTP codes and non-HTTP
            // errors are ignored.
            if (((HttpException) e).getCode() == 401) {
                onUnknownError();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering first stops broadcasts from reaching a destroyed activity; disposing the
        // composite cancels every pending tenant and session check.
        unregisterNetworkReceiver();
        presenter = null;
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null) {
            // Only request code 2000 is forwarded to the helper; any other code goes only to the
            // superclass.
            if (requestCode == 2000) {
                permissionHelper.onRequestPermissionsResult(permissions, grantResults);
            }
        }
    }

    public void requestPermissionsWithRationale(String[] permissions, String message, String rationaleMessage, PermissionHelper.PermissionListener listener) {
        // Does nothing when called before onCreate has created the helper.
        if (permissionHelper != null) {
            permissionHelper.requestPermissions(permissions, message, rationaleMessage, listener);
        }
    }

    @Override
    public void onNetworkStateChanged(NetworkState state) {
    }

    @Override
    public void onErrorCode(int errorCode) {
    }

    public void refreshPresenter() {
        presenter.onRefreshRequested();
    }

    @Override
    public void onUnknownError() {
        // When isSessionSynced reports that the stored item carries a different session, the
        // dialog is skipped.
        if (isSessionSynced()) {
            if (loginInvalidDialog == null || !loginInvalidDialog.isShowing()) {
                loginInvalidDialog = DialogFactory.createConfirmDialogWithButton(
                        this,
                        getString(R.string.dialog_title_error),
                        getString(R.string.dialog_message_login_invalidate),
                        R.string.dialog_label_ok, this::retryLogin);
                loginInvalidDialog.setCancelable(false);
                loginInvalidDialog.show();
                // The dismiss listener resets the field so the next error can open a fresh dialog.
                loginInvalidDialog.setOnDismissListener(this::onLoginDialogDismissed);
            }
        }
    }

    private void onLoginDialogDismissed(DialogInterface v) {
        loginInvalidDialog = null;
    }

    /**
     * Blocks the calling thread on the item list. It finds the item whose tenant and member ids
     * equal the current account's and returns whether its session value equals the current one;
     * for example stored value "a" against current "b" gives false. No match, missing fields or
     * any exception give true.
     */
    public boolean isSessionSynced() {
        try {
            List<MultiTenantItem> multiTenantItemList = tenantUseCase.getItems().blockingGet();
            for (MultiTenantItem item : multiTenantItemList) {
                if (accountManager != null && accountManager.getSession() != null && item != null) {
                    if (item.getTenantId() != null && item.getMemberId() != null && item.getSessionValue() != null) {
                        if (item.getTenantId().equals(accountManager.getTenantId())
                                && item.getMemberId().equals(accountManager.getMemberId())) {
                            return item.getSessionValue().equals(accountManager.getSession().getValue());
                        }
                    }
                }
            }
        } catch (Exception e) {
            BaseLog.e("isSessionSynced error : " + e.toString());
        }
        return true;
    }

    /**
     * Refreshes push registration, then logs out, then reloads the tenant on the main thread;
     * network failures open an error dialog and other failures are logged. The account must hold a
     * session.
     */
    public void registerPushToken() {
        LoginType loginType = accountManager.getLoginType();
        String sessionKey = accountManager.getSession().getKeyValue();
        // Read before the chain starts, so reloadTenant receives the tenant id held at call time.
        String tenantId = accountManager.getTenantId();

        PushRegistrar.refreshPushRegistration(this, tenantId, accountManager.getMemberId(), loginType, sessionKey, true)
                .andThen(accountManager.logout())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        () -> reloadTenant(tenantId),
                        this::handleRegisterError
                );
    }

    private void reloadTenant(String tenantId) {
        if (tenantViewModel != null) {
            tenantViewModel.checkTenant(false, tenantId);
        }
    }

    private void handleRegisterError(Throwable throwable) {
        // UnknownHostException and SocketTimeoutException get a network error dialog; every other
        // failure is only logged.
        if (throwable instanceof UnknownHostException || throwable instanceof SocketTimeoutException) {
            DialogFactory.createConfirmDialogFromResIds(this,
                    R.string.dialog_title_error,
                    R.string.alert_network_status_exception,
                    null
            ).show();
        } else {
            BaseLog.w(throwable);
        }
    }

    /**
     * Shows what a channel-list error code means (ChannelListCallback.showChannelError of the
     * screens that list channels): a toast, or one dialog at a time.
     */
    public void showChannelError(int errorCode, String errorMsg) {

        // A finishing activity or an already visible channel-error dialog stops the call here, so
        // at most one such dialog shows at a time.
        if (isFinishing() || (dialog != null && dialog.isShowing())) {
            BaseLog.i("onError but unable to show dialog. isFinishing() : " + isFinishing() + ", errorDialog : " + dialog);
            return;
        }

        if (!isSessionSynced()) {
            BaseLog.i("onError but session is not synced");
            return;
        }

        // Codes not listed fall to default and show nothing; cases that assign dialog block later
        // channel errors until that dialog is dismissed.
        switch (errorCode) {
            case -2:
                Toast.makeText(this, R.string.alert_order_error_exception, Toast.LENGTH_SHORT).show();
                break;
            case -3:
                // login invalidate
                dialog = DialogFactory.createConfirmDialogWithButton(this, getString(R.string.dialog_title_error),
                        getString(R.string.dialog_message_login_invalidate),
                        R.string.dialog_label_ok, this::retryLogin);
                dialog.setCancelable(false);
                dialog.show();
                break;
            case -5:
                // network error
                Toast.makeText(this, R.string.alert_network_status_exception, Toast.LENGTH_SHORT).show();
                break;
            case -6:
                // network not connect
                Toast.makeText(this, R.string.alert_network_status_not_connect_exception, Toast.LENGTH_SHORT).show();
                break;
            case -200112:
                Toast.makeText(this, R.string.dialog_message_cannot_following_none_title_channel, Toast.LENGTH_SHORT).show();
                break;
            case -200113:
                Toast.makeText(this, R.string.dialog_message_already_following_member, Toast.LENGTH_SHORT).show();
                break;
            case -300112:  //channel already used
                Toast.makeText(this, R.string.alert_already_used_title, Toast.LENGTH_LONG).show();
                break;
            case -300215: // the last admin cannot leave
                dialog = DialogFactory.createConfirmDialog(this,
                        getString(R.string.alert_unable_to_leave_because_of_last_admin), null);
                dialog.show();
                break;
            case -300202:  //channel not admin to change master.
                dialog = DialogFactory.createConfirmDialog(this,
                        getString(R.string.alert_not_permited_change_admin), null);
                dialog.show();
                break;
            case -400201:  // not allowed account.
                dialog = DialogFactory.createConfirmDialogWithButton(this, null,
                        this.getString(R.string.alert_account_denied),
                        R.string.dialog_label_logout, this::registerPushToken);
                dialog.setCancelable(false);
                dialog.show();
                break;
            case -400202:  // not allowed ip.
                dialog = DialogFactory.createConfirmDialogWithButton(this, null,
                        this.getString(R.string.alert_ip_denied),
                        R.string.dialog_label_ok, this::finish);
                dialog.setCancelable(false);
                dialog.show();
                break;
            case -300119: //forbidden archive channel
                dialog = DialogFactory.createConfirmDialog(this,
                        getString(R.string.alert_forbidden_action_in_archive_channel), null);
                dialog.show();
                break;
            default:
                break;
        }
    }

    public void retryLogin() {
        // Same refresh-then-logout chain as registerPushToken, but success hands the next step to
        // reloadTenantFromServer instead.
        LoginType loginType = accountManager.getLoginType();
        String sessionKey = accountManager.getSession().getKeyValue();
        PushRegistrar.refreshPushRegistration(this, accountManager.getTenantId(), accountManager.getMemberId(), loginType, sessionKey, true)
                .andThen(accountManager.logout())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::reloadTenantFromServer,
                        this::handleReloadError
                );
    }

    private void reloadTenantFromServer() {
        if (tenantViewModel != null) {
            // Passes the current tenant id only when it is the single stored tenant, otherwise an
            // empty string.
            tenantViewModel.onSearchChanged(hasSingleTenant() ? accountManager.getTenantId() : "");
        }
    }

    private void handleReloadError(Throwable throwable) {
        if (throwable instanceof UnknownHostException || throwable instanceof SocketTimeoutException) {
            DialogFactory.createConfirmDialogFromResIds(this,
                    R.string.dialog_title_error,
                    R.string.alert_network_status_exception,
                    null
            ).show();
        } else {
            BaseLog.w(throwable);
        }
    }

    private boolean hasSingleTenant() {
        // Blocks the calling thread. True only when exactly one item is stored and its tenant id
        // equals the non-empty current id; for example items [T] with current T give true, and two
        // items give false.
        List<MultiTenantItem> multiTenantItemList = tenantUseCase.getItems().blockingGet();
        return multiTenantItemList != null
                && multiTenantItemList.size() == 1
                && !TextUtils.isEmpty(accountManager.getTenantId())
                && accountManager.getTenantId().equals(multiTenantItemList.get(0).getTenantId());
    }

    protected void downloadFile(String method, String fileName, String url) {
        // Does nothing before onCreate sets the helper; headers are built at call time from the
        // current session.
        if (downloadManager != null) {
            downloadManager.download(method, fileName, url, buildDownloadHeaders())
                    .subscribe(this::onDownloadResult, this::showDownloadError);
        }
    }

    private void showDownloadError(Throwable throwable) {
        Toast.makeText(this, R.string.message_download_fail, Toast.LENGTH_SHORT).show();
        BaseLog.sendTraceLog(throwable);
    }

    protected void onDownloadResult(DownloadStatus downloadStatus) {
        if (isFinishing()) {
            return;
        }

        // Status 8 shows the result dialog with true and 16 with false; any other status is only
        // logged.
        if (downloadStatus.statusCode == 8) {
            DownloadResultDialogFragment.newInstance(true).show(this);
        } else {
            if (downloadStatus.statusCode == 16) {
                BaseLog.i("Download can not complete ["+downloadStatus.name+"] - "+downloadStatus.statusCode);
                DownloadResultDialogFragment.newInstance(false).show(this);
            }
            else {
                BaseLog.i("Update Download can not complete ["+downloadStatus.name+"] - "+downloadStatus.statusCode);
            }
        }
    }

    protected Map<String, String> buildDownloadHeaders() {
        // A new map each call holding the session cookie, the project id as App-key and the device
        // user agent.
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", accountManager.getSession().getKeyValue());
        headers.put("App-key", AppConfig.getProjectId());
        headers.put("User-Agent", PreferenceProvider.getDevicePreference().getUserAgent());
        return headers;
    }

    public Single<TedPermissionResult> requestPermissions(
            int title, int content, int confirm,
            String... permissions) {
        // title and content are string resource ids for the rationale; its confirm text is always
        // the OK label.
        TedPermission.Builder ted = TedPermission.create().setRationaleTitle(title).setRationaleMessage(content).setRationaleConfirmText(R.string.dialog_label_ok).setPermissions(permissions);
        // confirm is the denied-message resource id, applied only when positive, so 0 leaves no
        // denied message.
        if (confirm > 0) {
            ted.setDeniedMessage(confirm);
        }
        return ted.request();
    }

    public boolean hasPermissions(String... permissions) {
        // Returns false at the first denied permission; an empty list returns true.
        for (String permission : permissions) {
            int resultPermission = ContextCompat.checkSelfPermission(this, permission);
            if (resultPermission == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    public void registerNetworkReceiver() {
        // Registering only when the field is null makes repeated calls harmless; the filter covers
        // the three actions onReceive handles.
        if (networkStateReceiver == null) {
            networkStateReceiver = new NetworkStateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_network_state_changed");
            filter.addAction("action_service_connect_success");
            filter.addAction("action_service_connect_fail");
            LocalBroadcastManager.getInstance(this).registerReceiver(networkStateReceiver, filter);
        }
    }

    public void unregisterNetworkReceiver() {
        if (networkStateReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(networkStateReceiver);
            networkStateReceiver = null;
        }
    }

    protected boolean isLogged() {
        // A non-empty member id counts as logged in; null and empty both count as logged out.
        return !TextUtils.isEmpty(accountManager.getMemberId());
    }

    private class NetworkStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // A network change reads the current state from the application; service connect
            // success and failure map to fixed states.
            if ("action_network_state_changed".equals(action)) {
                logDebugEvent("BASE_ACTIVITY_NETWORK_ACTION_NETWORK_STATE_CHANGED");

                NetworkState state = DMApplication.getNetworkState();
                onNetworkStateChanged(state);
            } else if ("action_service_connect_success".equals(action)) {
                logDebugEvent("BASE_ACTIVITY_NETWORK_ACTION_SERVICE_CONNECT_SUCCESS");
                onNetworkStateChanged(NetworkState.SOCKET_ALSO_AVAILABLE);
            } else if ("action_service_connect_fail".equals(action)) {
                logDebugEvent("BASE_ACTIVITY_NETWORK_ACTION_SERVICE_CONNECT_FAIL");
                onNetworkStateChanged(NetworkState.NETWORK_ONLY_AVAILABLE);
            }
        }

        private void logDebugEvent(String event) {
            // Only in debug mode each event is forwarded to the debugger service; a failure to
            // start it is logged so broadcast handling continues.
            if (DebugPreference.getInstance().isDebugMode()) {
                try {
                    Intent debugIntent = new Intent(BaseActivity.this, DorvitroDebuggerService.class);
                    debugIntent.setAction(event);
                    BaseActivity.this.startService(debugIntent);
                } catch (Exception e) {
                    BaseLog.d(e.toString());
                }
            }
        }
    }
}
