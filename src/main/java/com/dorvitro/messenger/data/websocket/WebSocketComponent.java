/*
 * Static entry point to the socket layer: init builds a single WebSocketModule, and later calls
 * forward to it for connection checks, event streams, reconnection and member subscribers. Every
 * accessor dereferences module, so init must have run first or a NullPointerException follows. The
 * "active" variants take the session key value from the stored LoginRepository's current session.
 */
package com.dorvitro.messenger.data.websocket;

import android.content.Context;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.entity.MultiTenantItem;
import com.dorvitro.messenger.data.websocket.interfaces.DMSocketInterface;
import com.dorvitro.messenger.data.websocket.interfaces.MemberSubscriberInterface;
import com.dorvitro.messenger.data.websocket.interfaces.WebSocket;
import com.dorvitro.messenger.data.websocket.interfaces.WebSocketFactory;
import com.dorvitro.messenger.data.websocket.interfaces.WebSocketPool;
import com.dorvitro.messenger.multitenant.MultiTenantItemManager;

import io.reactivex.Observable;

import java.util.List;

public final class WebSocketComponent {
    public static final String ACTION_SERVICE_CONNECT_FAIL = "action_service_connect_fail";
    public static final String ACTION_SERVICE_CONNECT_SUCCESS = "action_service_connect_success";

    /**
     * Built once; a repeated init only replaces the stored account manager and leaves the module,
     * its factory and its listeners as they were.
     */
    private static WebSocketModule module;

    private static LoginRepository sAccountManager;

    public static void init(
            Context appContext,
            LoginRepository accountManager,
            MultiTenantItemManager tenantUseCase,
            WebSocketFactory webSocketFactory,
            List<DMSocketInterface.MessageListener> messageListenersForApps
    ) {
        sAccountManager = accountManager;
        if (module == null) {
            module = new WebSocketModule(
                    appContext, accountManager, tenantUseCase, webSocketFactory, messageListenersForApps
            );
        }
    }

    /**
     * True when the pool is empty, because no socket fails the check.
     */
    public static boolean hasAllWebSocketsConnected() {
        return module.hasAllWebSocketsConnected();
    }

    public static boolean hasActiveWebSocketConnected() {
        return module.hasWebSocketConnected(sAccountManager.getSession().getKeyValue());
    }

    public static boolean hasWebSocketConnected(String session) {
        return module.hasWebSocketConnected(session);
    }

    public static Observable<WebSocketPool.ConnectionEvent> getWebSocketConnectionEvent() {
        return module.getConnectionEvent();
    }

    public static Observable<String> getWebSocketStatusEvent() {
        return module.getWebSocketStatusEvent();
    }

    public static Observable<MultiTenantItem> getWebSocketUnauthorizedEvent() {
        return module.getWebSocketUnauthorizedEvent();
    }

    public static void migrateConnection() {
        // Closes every socket and disposes all subscriptions, then reconnects every tenant.
        module.migrateConnection();
    }

    public static MemberSubscriberInterface getMemberSubscriber(String session) {
        WebSocket webSocket = module.getWebSocket(session);
        // Null when the pool holds no socket for that session.
        return (webSocket == null) ? null : webSocket.getMemberSubscriber();
    }

    public static MemberSubscriberInterface getActiveMemberSubscriber() {
        return getMemberSubscriber(sAccountManager.getSession().getKeyValue());
    }
}
