/*
 * Creates websocket instances that share one user agent and whichever listener was set last. Each
 * create wires a new OkHttpWebSocket into a WebSocketMemberSubscriber and a WebSocketImpl, so no
 * connection state passes between instances.
 */
package com.dorvitro.messenger.data.websocket.okhttp;

import com.dorvitro.messenger.data.websocket.impl.WebSocketImpl;
import com.dorvitro.messenger.data.websocket.impl.WebSocketMemberSubscriber;
import com.dorvitro.messenger.data.websocket.interfaces.WebSocket;
import com.dorvitro.messenger.data.websocket.interfaces.WebSocketFactory;
import com.dorvitro.messenger.data.websocket.interfaces.WebSocketListener;

public class OkHttpWebSocketFactory implements WebSocketFactory {

    /**
     * Null until setListener is called; it is read only when create runs, so changing it does not
     * affect sockets already created.
     */
    private WebSocketListener webSocketListener;
    private final String userAgent;

    public OkHttpWebSocketFactory(final String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public void setListener(WebSocketListener webSocketListener) {
        this.webSocketListener = webSocketListener;
    }

    @Override
    public WebSocket create() {
        final OkHttpWebSocket okHttpWebSocket = new OkHttpWebSocket(userAgent);
        final WebSocketMemberSubscriber webSocketMemberSubscriber = new WebSocketMemberSubscriber(okHttpWebSocket);
        final WebSocket webSocket = new WebSocketImpl(okHttpWebSocket, webSocketMemberSubscriber);
        webSocket.setListener(webSocketListener);
        return webSocket;
    }
}
