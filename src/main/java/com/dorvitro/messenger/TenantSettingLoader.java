/*
 * Refreshes the tenant's settings through the setting repository when the process lifecycle is
 * created or stops, and whenever the login info reports LOGIN status. Every trigger goes through
 * refreshTenantSettings, which does nothing unless a login exists and the account reports itself
 * logged in.
 */
package com.dorvitro.messenger;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.entity.LoginInfo;
import com.dorvitro.entity.LoginStatus;
import com.dorvitro.repository.RepositoryHolder;
import com.pridalio.android.toastappbase.log.BaseLog;

public class TenantSettingLoader implements LifecycleObserver {

    private final RepositoryHolder repositoryComponent;
    private final LoginRepository accountManager;

    TenantSettingLoader(@NonNull RepositoryHolder repositoryComponent) {
        this.repositoryComponent = repositoryComponent;
        this.accountManager = repositoryComponent.getTenantContext();

        // Both fields are assigned first because adding the observer can dispatch ON_CREATE at
        // once, calling onForeground, which reads accountManager.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // Only LOGIN emissions trigger a refresh; an error is logged at debug level and ends the
        // subscription.
        accountManager.observeLoginInfo()
                .filter(TenantSettingLoader::isLoginStatus)
                .subscribe(this::onLoginInfoChanged, BaseLog::d);
    }

    private static boolean isLoginStatus(LoginInfo info) {
        return info.status == LoginStatus.LOGIN;
    }

    private void onLoginInfoChanged(LoginInfo info) {
        refreshTenantSettings();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onForeground() {
        refreshTenantSettings();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onBackground() {
        refreshTenantSettings();
    }

    private void refreshTenantSettings() {
        // A null login and a logged-out account both skip the repository call, so triggers that
        // arrive before sign-in are harmless.
        if (accountManager.getLoginInfo() == null || !accountManager.isLogged()) {
            return;
        }
        repositoryComponent.getSettingRepository().refreshTenantSettings();
    }

}
