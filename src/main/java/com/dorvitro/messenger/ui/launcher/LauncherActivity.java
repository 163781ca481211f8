/*
 * Routes the app's launch: each time the activity starts it runs an update check, and the update
 * callbacks either continue into tenant resolution or, when the store cannot be opened, download
 * and install the APK directly. Tenant resolution logs in to a tenant named in the launch intent,
 * or goes straight to routing by login state. A logged-out user is sent to the login screen; a
 * logged-in one passes a session check, an optional VoIP permission prompt and then enters the
 * share, resolved-action or main screen. The login screen reports back under request code 11101,
 * and success re-enters tenant resolution; all Rx subscriptions share one CompositeDisposable
 * disposed in onDestroy.
 */
package com.dorvitro.messenger.ui.launcher;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.entity.MultiTenantItem;
import com.dorvitro.entity.Session;
import com.dorvitro.error.HttpException;
import com.dorvitro.messenger.AppConfig;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.ServiceRegistry;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.network.PreferenceProvider;
import com.dorvitro.messenger.permission.PermissionHelper;
import com.dorvitro.messenger.ui.common.InAppNotificationUtil;
import com.dorvitro.messenger.ui.common.NoticeActivity;
import com.dorvitro.messenger.ui.intent.ActionResolver;
import com.dorvitro.messenger.ui.main.MainActivity;
import com.dorvitro.messenger.ui.share.ShareActivity;
import com.dorvitro.messenger.util.AppUpdater;
import com.dorvitro.messenger.util.CookieSync;
import com.dorvitro.messenger.util.common.BadgeManager;
import com.dorvitro.messenger.util.download.DownloadHelper;
import com.dorvitro.messenger.util.download.DownloadStatus;
import com.dorvitro.messenger.util.ui.LauncherIntents;
import com.dorvitro.repository.RepositoryHolder;
import com.dorvitro.tenant.MultiTenantRepository;
import com.dorvitro.dialog.CommonDialog;
import com.dorvitro.dialog.DialogFactory;
import com.pridalio.android.toastappbase.log.BaseLog;
import com.pridalio.android.toastappbase.log.Logger;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Single;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class LauncherActivity extends AppCompatActivity implements AppUpdater.UpdateCallback {

    private LoginRepository accountManager;

    /**
     * Holds every subscription started here (tenant login, APK download, permission flow) so
     * onDestroy can cancel whatever is still running.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    private DownloadHelper downloader;
    /**
     * Set only by resolveTenant; it stays null until the first update callback has run, and
     * onStart reads it to decide whether the splash layout is shown.
     */
    private String tenantId;
    /**
     * Re-entry guard for the VoIP permission flow: set when the request starts and cleared only
     * after enterMainScreen has routed, so repeated onStart passes do not stack prompts or open
     * the main screen twice.
     */
    private boolean permissionRequested = false;

    private PermissionHelper permissionRequester;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        accountManager = new RepositoryHolder().getTenantContext();
        downloader = ServiceRegistry.getSingleDownloadHelper();
    }

    private void resolveTenant() {

        // 특정 테넌트로 들어오고자 한다면
        tenantId = getIntent().getStringExtra("com.dorvitro.messenger.extra.tenantId");
        // A switch is needed only when the requested tenant differs from the current one; an empty
        // extra, including the one clearTenantExtra writes after a 401, falls through to normal
        // routing.
        if (!TextUtils.isEmpty(tenantId) && !tenantId.equals(accountManager.getTenantId())) {
            MultiTenantRepository accountRepository = new MultiTenantRepository(
                new RepositoryHolder().getAccountRepository(getApplicationContext()),
                accountManager,
                accountManager.getAccountRepository()
            );

            // Results are observed on the main thread because both handlers start activities or
            // show dialogs.
            this.disposables
                .add(accountRepository.loginByTenantId(tenantId)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(this::onTenantSwitchResult, this::handleLoginError));
        } else {
            routeByLoginState();
        }
    }

    private void onTenantSwitchResult(boolean isSuccess) {
        if (!isSuccess) {
            startLoginActivity();
        } else {
            // Cached login data is cleared before routing so later screens read the newly selected
            // tenant's account.
            DataComponent.clearActiveLoginInfo();

            // 일반 로그인 시퀀스와 동일
            routeByLoginState();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The update check runs on every onStart, and routing only continues once it calls back
        // through onContinue or onNoUpdate, so returning to this activity re-runs the whole launch
        // sequence.
        AppUpdater updater = new AppUpdater();
        updater.checkForUpdate(this, this);

        // The splash is hidden when a tenant id was given, so a tenant switch does not show the
        // splash screen.
        if (isTaskRoot() || !isLogged()) {
            boolean hasTenantId = !TextUtils.isEmpty(tenantId);
            findViewById(R.id.layout_splash).setVisibility(hasTenantId ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    @Override
    public void onContinue() {
        resolveTenant();
    }

    @Override
    public void onNoUpdate() {
        resolveTenant();
    }

    @Override
    public void onOpenStoreFailed(final String version, final String url, final boolean forceUpdate) {
        // The URL must have an http or https scheme; anything else is logged and dropped, leaving
        // the launcher where it is.
        if (!url.startsWith("http")) {
            BaseLog.e("updateMessengerFromUrl called - Invalid chinaDownload Url : " + url);
            return;
        }

        if (permissionRequester == null) {
            permissionRequester = new PermissionHelper(this);
        }

        // Storage access is requested before the APK download, which only starts in onAllGranted.
        permissionRequester.requestPermissions(new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, "", "", new PermissionHelper.PermissionListener() {
            @Override
            public void onAllGranted(String[] permittedPermissions) {
                if (downloader != null) {
                    // For version "2.1.0" this names the file "messenger.2.1.0.apk".
                    String fileName = "messenger." + version + ".apk";
                    disposables.add(downloader.download(url, fileName, "application/vnd.android.package-archive", buildDownloadHeaders())
                        .subscribe(downloadStatus -> handleDownloadResult(downloadStatus), error -> showDownloadError(error)));
                }
            }

            @Override
            public void onPermissionResult(String[] permissions, int[] grantResults, boolean isAnyPermissionDenied) {
                // In every callback except onAllGranted, a forced update closes the launcher so
                // the app cannot be used without updating.
                if (forceUpdate) {
                    finish();
                }
            }

            @Override
            public void onCancel() {
                if (forceUpdate) {
                    finish();
                }
            }

            @Override
            public void onOpenSettings() {
                if (forceUpdate) {
                    finish();
                }
            }

            private void showDownloadError(final Throwable error) {
                Toast.makeText(LauncherActivity.this, R.string.message_download_fail, Toast.LENGTH_SHORT).show();
                BaseLog.sendTraceLog(error);
            }
        });
    }

    /**
     * The download is sent with the current session cookie, app key and device user agent, so the
     * server can accept it as an authenticated request from this app.
     */
    private Map<String, String> buildDownloadHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", accountManager.getSession().getKeyValue());
        headers.put("App-key", AppConfig.getProjectId());
        headers.put("User-Agent", PreferenceProvider.getDevicePreference().getUserAgent());

        return headers;
    }

    private void handleDownloadResult(final DownloadStatus downloadStatus) {
        // The toast is skipped once the activity is finishing, but an install is still tried on
        // success.
        if (!isFinishing()) {
            showDownloadStatus(downloadStatus);
        }

        if (downloadStatus.statusCode == DownloadManager.STATUS_SUCCESSFUL) {
            // The launcher finishes only when installApk reports that the installer was started;
            // otherwise it stays open.
            if (downloadStatus.filePath != null && AppUpdater.installApk(this, downloadStatus.filePath)) {
                finish();
            }
        }
    }

    private void showDownloadStatus(final DownloadStatus downloadStatus) {
        if (downloadStatus.statusCode == DownloadManager.STATUS_SUCCESSFUL) {
            Toast.makeText(this, R.string.message_download_success, Toast.LENGTH_LONG).show();
        } else if (downloadStatus.statusCode == DownloadManager.STATUS_FAILED) {
            BaseLog.i("Download can not complete [" + downloadStatus.reason + "] - " + downloadStatus.statusCode);
            Toast.makeText(this, R.string.message_download_fail, Toast.LENGTH_LONG).show();
        } else {
            BaseLog.i("Update Download can not complete [" + downloadStatus.reason + "] - " + downloadStatus.statusCode);
        }
    }

    /**
     * A non-empty member id is taken to mean a logged-in user.
     */
    private boolean isLogged() {
        return !TextUtils.isEmpty(accountManager.getMemberId());
    }

    /**
     * Compares the stored multi-tenant entries with the current login and, if one has the same
     * tenant, member and session key but a different session value, copies that entry's session
     * into the login info and returns true. For example, current value "a" and stored value "b"
     * under the same key leads to "b" being adopted. blockingGet runs the read on the calling
     * thread.
     */
    private boolean migrateSessionIfNeeded() {
        MultiTenantRepository accountRepository = new MultiTenantRepository(
                new RepositoryHolder().getAccountRepository(getApplicationContext()),
                accountManager,
                accountManager.getAccountRepository()
        );

        for (MultiTenantItem item : accountRepository.getSortedItems().blockingGet()) {
            if (item.getTenantId().equals(accountManager.getTenantId())
                    && item.getMemberId().equals(accountManager.getMemberId())
                    && item.getSession().getKey().equals(accountManager.getSession().getKey())) {
                // Same account and session key but a different session value: take the stored session
                if (!item.getSession().getValue().equals(accountManager.getSession().getValue())) {
                    BaseLog.w(Logger.LogType.TRACKING_LOG, "Session value inconsistency detected. Migrate session value.");

                    accountManager.setLoginInfo(accountManager.getLoginInfo().toBuilder().session(item.getSession()).build());
                    return true;
                }
            }
        }

        return false;
    }

    private void routeByLoginState() {
        if (isLogged()) {
            // After a session repair the app is relaunched in a new task instead of entering
            // directly, so everything starts again with the repaired session.
            if (migrateSessionIfNeeded()) {
                LauncherIntents.launchNewTask(this);
            } else {
                checkPermissionsThenEnter();
            }
        } else {
            startLoginActivity();
        }
    }

    private void startLoginActivity() {
        // Clears the launcher badge because the user is leaving the logged-in state.
        BadgeManager.setBadgeCount(0);

        try {
            // This check uses the "EXTRA_TENANT_ID" key, not the tenant id extra read in
            // resolveTenant; when present, its value is passed to the login screen as the account
            // to renew.
            if (getIntent() != null && getIntent().hasExtra("EXTRA_TENANT_ID")) {
                Intent intent = LauncherIntents.createLoginIntent(true, false);
                intent.putExtra("extra_renew_account", getIntent().getStringExtra("EXTRA_TENANT_ID"));
                // Request code 11101 is the one onActivityResult handles; any other code is passed
                // to super.
                startActivityForResult(intent, 11101);
            } else {
                startActivityForResult(LauncherIntents.createLoginIntent(false, true), 11101);
            }

        } catch (ActivityNotFoundException ex) {
            BaseLog.w(ex.toString());
        }
    }

    private void checkPermissionsThenEnter() {

        if (permissionRequested) {
            return;
        }

        // onErrorComplete lets a failed permission request still lead into the main screen.
        this.disposables.add(requestVoipPermissions()
                .onErrorComplete()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(LauncherActivity.this::enterMainScreen));
    }

    private void enterMainScreen() {

        Session session = accountManager.getSession();
        // Cookie sync runs without waiting and ignores errors, so screen routing does not depend
        // on it.
        CookieSync.syncCookies(session.getKey(), session.getValue(), accountManager.getTenantUrl())
                .onErrorComplete()
                .subscribe();

        // Share intents take priority, then any action ActionResolver can start from the launch
        // intent, and the main screen is opened only when neither applies.
        if (!handleShareIntent()) {
            if (!ActionResolver.resolve(getIntent()).start(this)) {
                DataComponent.clearActiveLoginInfo();
                startActivity(new Intent(this, MainActivity.class));
            }
        }

        // The launcher always finishes after routing; the guard is reset last so a later launch
        // can prompt again.
        finish();
        permissionRequested = false;
    }

    private boolean handleShareIntent() {
        if (!getIntent().hasExtra("EXTRA_SHARE_ACTION")) {
            return false;
        }

        Intent shareIntent = new Intent(this, ShareActivity.class);
        shareIntent.setAction(getIntent().getStringExtra("EXTRA_SHARE_ACTION"));
        // All launch extras are copied over; data is set only when a share URI string exists,
        // while type is copied even when it is absent.
        shareIntent.putExtras(getIntent().getExtras());
        if (getIntent().getStringExtra("EXTRA_SHARE_DATA") != null) {
            shareIntent.setData(Uri.parse(getIntent().getStringExtra("EXTRA_SHARE_DATA")));
        }
        shareIntent.setType(getIntent().getStringExtra("EXTRA_SHARE_TYPE"));

        startActivity(shareIntent);

        return true;
    }

    private io.reactivex.Completable requestVoipPermissions() {
        // The guard is set before any prompt appears, so a second call that arrives while the
        // dialog is open returns early.
        permissionRequested = true;

        final String[] requiredPermissions = new String[] {
                Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.BLUETOOTH
        };
        if (!hasAllPermissions(requiredPermissions)) {
            // ignoreElement drops the permission result, so granting or denying does not change
            // whether the main screen opens.
            return requestPermissionsWithDialog(R.string.permission_relation_title_optional,
                            R.string.permission_relation_message_voip, 0, requiredPermissions).ignoreElement();
        }

        return io.reactivex.Completable.complete();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 11101) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // On RESULT_OK an EXTRA_TEXT extra carries a URL to show on the notice screen instead of
        // continuing routing; any other result closes the launcher.
        if (resultCode == RESULT_OK) {
            InAppNotificationUtil.invalidate();

            if (data != null && data.hasExtra(Intent.EXTRA_TEXT)) {
                String noticeUrl = data.getStringExtra(Intent.EXTRA_TEXT);

                Intent intent = new Intent(this, NoticeActivity.class);
                intent.putExtra("extraNoticeUrl", noticeUrl);
                startActivity(intent);
                finish();
            } else {
                // A successful login without a URL runs tenant resolution again, which now finds
                // the user logged in.
                resolveTenant();
            }
        } else {
            finish();
        }
    }

    private Single<com.gun0912.tedpermission.TedPermissionResult> requestPermissionsWithDialog(int title, int message, int buttonText, String... permissions) {
        com.gun0912.tedpermission.rx2.TedPermission.Builder builder = com.gun0912.tedpermission.rx2.TedPermission.create()
                .setRationaleTitle(title)
                .setRationaleMessage(message)
                .setRationaleConfirmText(R.string.dialog_label_ok)
                .setPermissions(permissions);
        // A buttonText of 0, as passed by requestVoipPermissions, sets no denied message.
        if (buttonText > 0) {
            builder.setDeniedMessage(buttonText);
        }

        return builder.request();
    }

    private boolean hasAllPermissions(String... permissions) {
        for (String permission : permissions) {
            int result = ContextCompat.checkSelfPermission(this, permission);
            // Stops at the first denied permission; an empty list counts as all granted.
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }

        return true;
    }

    private void handleLoginError(Throwable e) {
        // Only HTTP 401 is treated as an invalid login; other errors are logged and leave the
        // launcher on the splash.
        if (e instanceof HttpException && ((HttpException) e).getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            showInvalidLoginDialog();

            // The tenant extra is blanked so that the next resolveTenant pass does not retry the
            // failed switch.
            clearTenantExtra();
        } else {
            BaseLog.w(e.toString());
        }
    }

    private void clearTenantExtra() {
        Intent intent = getIntent();
        intent.setData(null);
        intent.putExtra("com.dorvitro.messenger.extra.tenantId", "");

        setIntent(intent);
    }

    private void showInvalidLoginDialog() {
        CommonDialog dialog = DialogFactory.createConfirmDialogWithButton(this,
                getString(R.string.dialog_title_error),
                getString(R.string.dialog_message_login_invalidate),
                R.string.dialog_label_ok,
                this::startLoginActivity);

        // The dialog cannot be cancelled, so the user can leave it only through the confirm
        // button, which opens login.
        dialog.setCancelable(false);
        dialog.show();
    }
}
