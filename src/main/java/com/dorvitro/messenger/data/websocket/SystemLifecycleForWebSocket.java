/*
 * Ties WebSocket connections to the app process lifecycle and to network connectivity. On start it
 * publishes foreground=true, registers a connectivity receiver, connects a socket for each stored
 * tenant item (refreshing an empty access token first), closes sockets for items emitted by
 * observeItems, and reconnects after unauthorized events by refreshing the token. On stop it
 * publishes false, disconnects all sockets, unregisters the receiver and disposes every
 * subscription it holds. The receiver calls connectAllTenants again when connectivity returns, so
 * the tenant subscriptions are shared by the lifecycle and network paths and each one is disposed
 * before it is replaced.
 */
package com.dorvitro.messenger.data.websocket;

import static android.net.ConnectivityManager.CONNECTIVITY_ACTION;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.entity.LoginInfo;
import com.dorvitro.entity.LoginType;
import com.dorvitro.entity.MultiTenantItem;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.multitenant.MultiTenantItemManager;
import com.pridalio.android.toastappbase.log.BaseLog;
import com.pridalio.android.toastappbase.log.Logger;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.lang.ref.WeakReference;

public class SystemLifecycleForWebSocket implements LifecycleObserver {
    /**
     * Emits true on start and false on stop; a PublishSubject replays nothing, so a late
     * subscriber only sees later transitions.
     */
    private final PublishSubject<Boolean> isAppForegroundPublisher = PublishSubject.create();

    private Context appContext;
    private LoginRepository accountManager;
    private MultiTenantItemManager tenantUseCase;
    private WebSocketConnector webSocketConnector;
    private NetworkStatusReceiver networkStatusReceiver;

    /**
     * Held so connectAllTenants can drop its previous run and onBackground can dispose everything.
     */
    private Disposable tenantsDisposable;
    private Disposable loginStatusDisposable;
    private Disposable removedTenantDisposable;
    private Disposable webSocketUnauthorizedDisposable;

    public SystemLifecycleForWebSocket( Context appContext,
                                        LoginRepository accountManager,
                                        MultiTenantItemManager tenantUseCase,
                                        WebSocketConnector webSocketConnector) {
        this.appContext = appContext;
        this.accountManager = accountManager;
        this.tenantUseCase = tenantUseCase;
        this.webSocketConnector = webSocketConnector;

        // The receiver keeps only a weak reference back to this object.
        networkStatusReceiver = new NetworkStatusReceiver(this);
        // Observing the process lifecycle makes onForeground and onBackground follow app-wide
        // start and stop rather than single activities.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onForeground() {
        isAppForegroundPublisher.onNext(true);
        registerNetworkStatusChangeReceiver();
        connectAllTenants();
        // Each emitted item has its socket closed by session key value; the subscription lives
        // until onBackground disposes it.
        removedTenantDisposable = tenantUseCase.observeItems()
            .subscribe(it -> webSocketConnector.disconnectWebSocket(it.getSession().getKeyValue()));
    }

    private void connectAllTenants() {
        // Disposing the previous run first keeps a network change and a foreground start from
        // stacking parallel connection passes.
        if (tenantsDisposable != null) {
            tenantsDisposable.dispose();
        }
        // Tenants go through one by one: sync the active account session, save the session under
        // the tenant key, then connect, refreshing the token first when it is empty.
        tenantsDisposable = tenantUseCase.getItems()
            .flatMapObservable(Observable::fromIterable)
            .flatMapCompletable(item -> {
                syncAccountManagerSession(item);
                // SERVER logins key the saved session by tenant code; every other login type uses
                // the domain.
                String tenant = LoginType.SERVER.equals(item.getLoginType()) ? item.getTenantCode() : item.getDomain();
                return accountManager.getAccountRepository().saveSession(tenant, item.getSessionKey(), item.getSessionValue()).flatMapCompletable(s -> {
                    if (TextUtils.isEmpty(item.getAccessToken())) {
                        // A failed refresh is logged and turned into completion, so one tenant's
                        // failure does not stop the others from connecting.
                        return tenantUseCase.refreshAccessToken(item).doOnSuccess(refreshedItem -> connectWebSocket(refreshedItem)).doOnError(BaseLog::w).ignoreElement().onErrorComplete();
                    } else {
                        connectWebSocket(item);
                        return Completable.complete();
                    }
                }).doOnError(BaseLog::w).onErrorComplete();
            })
            .doOnError(BaseLog::w)
            .subscribe();

        if (webSocketUnauthorizedDisposable != null) {
            webSocketUnauthorizedDisposable.dispose();
        }
        // Unauthorized events are handled on the main thread; each non-null item gets a token
        // refresh and then a reconnect with the refreshed item.
        webSocketUnauthorizedDisposable = WebSocketComponent.getWebSocketUnauthorizedEvent()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(item -> {if (item != null) {
                    tenantUseCase.refreshAccessToken(item).doOnSuccess(item1 -> connectWebSocket(item1)).doOnError(BaseLog::w).subscribe();
                }}, BaseLog::w);
    }

    private void syncAccountManagerSession(final MultiTenantItem item) {
        // Acts only when the item is the active tenant and both sessions have non-empty values;
        // e.g. item value A against active value A does nothing, while A against B restarts.
        if (item != null &&
            item.getTenantId().equals(accountManager.getTenantId()) &&
            item.getSession() != null && !TextUtils.isEmpty(item.getSession().getValue()) && accountManager.getSession() != null && !TextUtils.isEmpty(accountManager.getSession().getValue())) {

            if (!item.getSession().getValue().equals(accountManager.getSession().getValue())) {
                final LoginInfo loginInfo = accountManager.getLoginInfo();
                BaseLog.e(Logger.LogType.TRACKING_LOG, "QWERT [SYNC ACCOUNT MANAGER SESSION] " + loginInfo.tenantDomain);

                // The restart receives a LoginInfo that carries only the item's session.
                LoginInfo tempLoginInfo = LoginInfo.builder().session(item.getSession()).build();
                DataComponent.refreshActiveLoginInfoAndRestart(tempLoginInfo);
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onBackground() {
        isAppForegroundPublisher.onNext(false);
        // Sockets are disconnected but stay in the pool, so the next foreground pass can reconnect
        // them.
        webSocketConnector.disconnectAllWebSockets();
        unregisterNetworkStatusChangeReceiver();

        // Each subscription is disposed and its field nulled, so the next onForeground and
        // connectAllTenants start from scratch.
        if (loginStatusDisposable != null && !loginStatusDisposable.isDisposed()) {
            loginStatusDisposable.dispose();
        }
        loginStatusDisposable = null;

        if (tenantsDisposable != null && !tenantsDisposable.isDisposed()) {
            tenantsDisposable.dispose();
        }
        tenantsDisposable = null;

        if (removedTenantDisposable != null && !removedTenantDisposable.isDisposed()) {
            removedTenantDisposable.dispose();
        }
        removedTenantDisposable = null;

        if (webSocketUnauthorizedDisposable != null && !webSocketUnauthorizedDisposable.isDisposed()) {
            webSocketUnauthorizedDisposable.dispose();
        }
        webSocketUnauthorizedDisposable = null;
    }

    public Observable<Boolean> isAppForeground() {
        // hide keeps callers from pushing values into the subject.
        return isAppForegroundPublisher.hide();
    }

    private void registerNetworkStatusChangeReceiver() {
        appContext.registerReceiver(
                networkStatusReceiver, new IntentFilter(CONNECTIVITY_ACTION));
    }

    private void unregisterNetworkStatusChangeReceiver() {
        // Android throws IllegalArgumentException for a receiver that is not registered, so this
        // relies on onForeground having run before each onBackground.
        appContext.unregisterReceiver(networkStatusReceiver);
    }

    private void connectWebSocket(MultiTenantItem tenantItem) {
        // When offline this returns quietly; while the receiver is registered, a later
        // connectivity change triggers connectAllTenants again.
        if (NetworkUtil.isNetworkConnected(appContext)) {
            webSocketConnector.connectWebSocket(tenantItem)
                .doOnError(BaseLog::w)
                .onErrorComplete()
                .subscribe();
        }
    }

    private void onNetworkStateChanged(boolean isNetworkConnected) {
        // A lost connection does nothing here; only a change that leaves the network connected
        // starts a new pass over all tenants.
        if (isNetworkConnected) {
            // Network 상태 전환 시 한번 실행
            this.connectAllTenants();
        }
    }

    /**
     * Static with a weak reference, so a registered receiver does not keep the lifecycle object
     * reachable.
     */
    private static class NetworkStatusReceiver extends BroadcastReceiver {

        private WeakReference<SystemLifecycleForWebSocket> socketManagerRef;

        public NetworkStatusReceiver(SystemLifecycleForWebSocket socketManager) {
            socketManagerRef = new WeakReference<>(socketManager);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // The network state is read fresh from the context rather than from the intent extras.
            if (socketManagerRef != null && socketManagerRef.get() != null) {
                socketManagerRef.get().onNetworkStateChanged(NetworkUtil.isNetworkConnected(context));
            }
        }
    }
}
