/*
 * Assembles the socket layer: one pool, a lifecycle observer driving a connector over that pool,
 * and a callback listener fed the foreground stream and the app's message listeners. The listener
 * goes to the factory and the factory to the pool, so sockets the pool generates later report
 * through that callback. Query methods read the pool directly.
 */
package com.dorvitro.messenger.data.websocket;

import android.content.Context;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.entity.MultiTenantItem;
import com.dorvitro.messenger.data.websocket.impl.DefaultWebSocketPool;
import com.dorvitro.messenger.data.websocket.impl.WebSocketCallback;
import com.dorvitro.messenger.data.websocket.interfaces.DMSocketInterface;
import com.dorvitro.messenger.data.websocket.interfaces.WebSocket;
import com.dorvitro.messenger.data.websocket.interfaces.WebSocketFactory;
import com.dorvitro.messenger.data.websocket.interfaces.WebSocketListener;
import com.dorvitro.messenger.data.websocket.interfaces.WebSocketPool;
import com.dorvitro.messenger.multitenant.MultiTenantItemManager;

import io.reactivex.Observable;

import java.util.List;

class WebSocketModule {

    private final WebSocketPool webSocketPool = new DefaultWebSocketPool();
    private final SystemLifecycleForWebSocket systemLifecycleForWebSocket;

    public WebSocketModule(
            Context appContext,
            LoginRepository accountManager,
            MultiTenantItemManager tenantUseCase,
            WebSocketFactory webSocketFactory,
            List<DMSocketInterface.MessageListener> messageListenersForApps
    ) {
        // Building the observer also registers it with the process lifecycle, so connecting starts
        // with the next process start.
        systemLifecycleForWebSocket = new SystemLifecycleForWebSocket(
                appContext,
                accountManager,
                tenantUseCase,
                new WebSocketConnector(webSocketPool)
        );

        // The callback gets the foreground stream, so message handling can depend on whether the
        // app is in front.
        WebSocketListener webSocketListener = new WebSocketCallback(
                appContext,
                accountManager,
                systemLifecycleForWebSocket.isAppForeground()
        );
        webSocketListener.setMessageListener(messageListenersForApps);

        // The factory gets its listener before the pool receives it, so the pool never holds a
        // factory without one.
        webSocketFactory.setListener(webSocketListener);
        webSocketPool.setWebSocketFactory(webSocketFactory);
    }

    boolean hasAllWebSocketsConnected() {
        for (WebSocket webSocket : webSocketPool.getWebSockets()) {
            // Empty pool returns true, since the loop has nothing to reject.
            if (webSocket.getActionInterface().isConnected() == false) {
                return false;
            }
        }
        return true;
    }

    boolean hasWebSocketConnected(String session) {
        WebSocket webSocket = webSocketPool.getWebSocket(session);
        return webSocket != null && webSocket.getActionInterface().isConnected();
    }

    Observable<WebSocketPool.ConnectionEvent> getConnectionEvent() {
        return webSocketPool.getConnectionEvent();
    }

    Observable<String> getWebSocketStatusEvent() {
        return webSocketPool.getWebSocketStatusEvent();
    }

    Observable<MultiTenantItem> getWebSocketUnauthorizedEvent() {
        return webSocketPool.getWebSocketUnauthorizedEvent();
    }

    WebSocket getWebSocket(String session) {
        return webSocketPool.getWebSocket(session);
    }

    void migrateConnection() {
        // Stop then start closes every socket and then reconnects each tenant from freshly loaded
        // items; onBackground unregisters the receiver, so this must only run while it is
        // registered.
        systemLifecycleForWebSocket.onBackground();
        systemLifecycleForWebSocket.onForeground();
    }

}
