/*
 * Receives lifecycle and raw text callbacks from WebSocketImpl, which passes itself as the socket,
 * and accepts the message listeners for typed messages.
 */
package com.dorvitro.messenger.data.websocket.interfaces;

import java.util.List;

public interface WebSocketListener {
    void setMessageListener(List<DMSocketInterface.MessageListener> messageListeners);

    void onOpen(WebSocket webSocket);

    void onClose(WebSocket webSocket, int errorCode, String errorMessage);

    void onFail(WebSocket webSocket, Throwable t);

    void onTakeMessage(WebSocket webSocket, String message);
}
