/*
 * Opens and closes pooled WebSocket connections per tenant session. connectWebSocket looks the
 * socket up by session key value, creates and tags one in the pool when absent, and connects it
 * with a URL built from the tenant's domain, ids and access token, reporting the outcome as a
 * Completable. The disconnect methods close sockets with code 1000, either leaving them in the
 * pool or removing them.
 */
package com.dorvitro.messenger.data.websocket;

import android.text.TextUtils;

import com.dorvitro.entity.MultiTenantItem;
import com.dorvitro.messenger.data.websocket.interfaces.WebSocket;
import com.dorvitro.messenger.data.websocket.interfaces.WebSocketPool;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Completable;

public class WebSocketConnector {
    /**
     * 1000 is the normal-closure code of the WebSocket protocol.
     */
    private static final int SOCKET_CLOSE_CODE_USER_ACTION = 1000;
    private final WebSocketPool webSocketPool;

    public WebSocketConnector(WebSocketPool webSocketPool) {
        this.webSocketPool = webSocketPool;
    }

    public Completable connectWebSocket(MultiTenantItem multiTenantItem) {

        if (multiTenantItem == null) {
            return Completable.error(
                    new WebSocketException("[WEB_SOCKET] MultiTenantItem should need for connection.")
            );
        }

        // An empty tenant id is rejected before getSession is read, which must be non-null for
        // items that pass.
        if (TextUtils.isEmpty(multiTenantItem.getTenantId())) {
            return Completable.error(
                    new WebSocketException("[WEB_SOCKET] invalid session")
            );
        }

        String sessionKeyValue = multiTenantItem.getSession().getKeyValue();
        WebSocket webSocket = webSocketPool.getWebSocket(
                sessionKeyValue
        );
        // A new socket is tagged with its session so later lookups and closeAllWebSocketsAndClear
        // can find it by that key.
        if (webSocket == null) {
            webSocket = webSocketPool.generateWebSocket(
                    multiTenantItem, sessionKeyValue
            );
            webSocket.setSession(sessionKeyValue);
        }

        // A socket that is already connected counts as success without reconnecting, so its URL
        // and token stay as they were.
        boolean websocketConnectResult = webSocket.isConnected();
        if (websocketConnectResult == false) {
            BaseLog.d("[WEB_SOCKET] tenantItem connect " + multiTenantItem.getDomain() + " " + multiTenantItem.getTenantId());
            // session 별로 연결한다.
            webSocket.setWebSocketSUrl(makeWebSocketUrl(multiTenantItem));
            // The boolean from connect decides the result: false becomes a WebSocketException
            // error.
            websocketConnectResult = webSocket.connect(sessionKeyValue);
        }
        return websocketConnectResult
                ? Completable.complete()
                : Completable.error(
                new WebSocketException("[WEB_SOCKET] connect fail.")
        );
    }

    public String makeWebSocketUrl(MultiTenantItem multiTenantItem) {
        return new StringBuilder()
            .append("wss://")
            .append(multiTenantItem.getDomain())
            .append("/messenger/ws/")
            .append(multiTenantItem.getTenantId())
            .append("/")
            .append(multiTenantItem.getMemberId())
            .append("?")
            .append("token=")
            .append(multiTenantItem.getAccessToken())
            .toString();
    }

    public void disconnectWebSocket(String webSocketSession) {
        // An empty or null session closes every socket and also removes it from the pool.
        if (TextUtils.isEmpty(webSocketSession)) {
            closeAllWebSocketsAndClear();
            return;
        }

        WebSocket webSocket = webSocketPool.getWebSocket(webSocketSession);
        if (webSocket != null) {
            BaseLog.d("[WEB_SOCKET] socket disconnecting..");
            webSocket.disconnect(
                    SOCKET_CLOSE_CODE_USER_ACTION,
                    "socket_close_for_user_action"
            );
        }
    }

    public void disconnectAllWebSockets() {
        BaseLog.i("[WEB_SOCKET] disconnectAllWebSockets");
        // Sockets stay in the pool, so connectWebSocket can reuse them later.
        for (WebSocket webSocket : webSocketPool.getWebSockets()) {
            webSocket.disconnect(
                    SOCKET_CLOSE_CODE_USER_ACTION,
                    "socket_close_for_user_action"
            );
        }
    }

    void closeAllWebSocketsAndClear() {
        for (WebSocket webSocket : webSocketPool.getWebSockets()) {
            webSocket.disconnect(
                    SOCKET_CLOSE_CODE_USER_ACTION,
                    "socket_close_for_user_action"
            );
            webSocketPool.removeWebSocket(webSocket.getSession());
        }
    }
}
