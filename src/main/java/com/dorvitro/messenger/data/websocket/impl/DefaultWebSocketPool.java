/*
 * Keeps one WebSocket per session string, each created by an injected factory. It merges the
 * connection, status and unauthorized streams of every pooled socket into three pool-wide
 * subjects. setWebSocketFactory must be called before generateWebSocket, which stores the socket
 * together with a CompositeDisposable of its forwarding subscriptions under the session.
 * removeWebSocket drops both entries for a session. Connection events are tagged with their
 * session, and unauthorized events with the tenant item that was passed in at creation.
 */
package com.dorvitro.messenger.data.websocket.impl;

import com.dorvitro.entity.MultiTenantItem;
import com.dorvitro.messenger.data.websocket.WebSocketException;
import com.dorvitro.messenger.data.websocket.interfaces.WebSocket;
import com.dorvitro.messenger.data.websocket.interfaces.WebSocketFactory;
import com.dorvitro.messenger.data.websocket.interfaces.WebSocketPool;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultWebSocketPool implements WebSocketPool {

    /**
     * Maps each session to its socket. Generating a socket again for the same session overwrites
     * the entry; the earlier socket is only dropped from the map here.
     */
    private final Map<String, WebSocket> webSocketPool = new HashMap<>();

    private final PublishSubject<ConnectionEvent> connectionEventPublisher = PublishSubject.create();
    private final PublishSubject<String> webSocketStatusPublisher = PublishSubject.create();
    private final PublishSubject<MultiTenantItem> webSocketUnauthorizedPublisher = PublishSubject.create();

    /**
     * Holds the forwarding subscriptions for each session. It is kept in step with webSocketPool
     * by generateWebSocket and removeWebSocket.
     */
    private final Map<String, CompositeDisposable> socketConnectionMap = new HashMap<>();

    private WebSocketFactory factory;

    @Override
    public void setWebSocketFactory(WebSocketFactory factory) {
        this.factory = factory;
    }

    @Override
    public boolean hasWebSocket(String session) {
        return webSocketPool.containsKey(session);
    }

    @Override
    public WebSocket generateWebSocket(MultiTenantItem multiTenantItem, String session) {
        if (this.factory == null) {
            // Without a factory no socket can be created, so the call fails with a
            // WebSocketException instead of returning null.
            throw new WebSocketException("[WEB_SOCKET] Can not use " + "generateWebSocket()" + " because factory not found.");
        }

        WebSocket webSocket = this.factory.create();

        webSocketPool.put(session, webSocket);

        CompositeDisposable compositeDisposable = new CompositeDisposable();

        // Each status is wrapped with its session so that pool subscribers can tell sockets apart.
        // An error is logged with BaseLog.w, and by Rx rules it ends this socket's forwarding for
        // good.
        compositeDisposable.add(webSocket .isConnectedStream()
                        .map(connectionStatus -> new ConnectionEvent(session, connectionStatus))
                        .subscribe(connectionEventPublisher::onNext
                                , BaseLog::w));

        compositeDisposable.add(webSocket.webSocketStatusObservable()
                        .subscribe(webSocketStatusPublisher::onNext
                                , BaseLog::w));

        // The unauthorized payload itself is discarded. The tenant item captured when the socket
        // was created is emitted instead.
        compositeDisposable.add(webSocket.webSocketUnauthorizedObservable()
                .subscribe((message) -> webSocketUnauthorizedPublisher.onNext(multiTenantItem)
                        , BaseLog::w));

        // Kept so that removeWebSocket can dispose these forwarding subscriptions. Subscriptions of
        // a socket replaced for the same session are disposed here.
        CompositeDisposable previousDisposable = socketConnectionMap.put(session, compositeDisposable);
        if (previousDisposable != null) {
            previousDisposable.dispose();
        }

        return webSocket;
    }

    @Override
    public WebSocket getWebSocket(String session) {
        return webSocketPool.get(session);
    }

    @Override
    public List<WebSocket> getWebSockets() {
        // The result is a new list, so callers can iterate or change it without affecting the
        // pool.
        return new ArrayList<>(webSocketPool.values());
    }

    @Override
    public void removeWebSocket(String session) {
        // Removing a session that is not in the pool changes nothing in either map.
        webSocketPool.remove(session);

        CompositeDisposable compositeDisposable = socketConnectionMap.remove(session);
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
    }

    @Override
    public Observable<ConnectionEvent> getConnectionEvent() {
        return connectionEventPublisher.hide();
    }

    @Override
    public Observable<String> getWebSocketStatusEvent() {
        return webSocketStatusPublisher.hide();
    }

    @Override
    public Observable<MultiTenantItem> getWebSocketUnauthorizedEvent() {
        // Unlike the two getters above, this returns the subject as it is, not a hide() view.
        return webSocketUnauthorizedPublisher;
    }
}
