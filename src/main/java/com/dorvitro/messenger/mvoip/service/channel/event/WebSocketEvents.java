package com.dorvitro.messenger.mvoip.service.channel.event;

import de.tavendo.autobahn.WebSocket.WebSocketConnectionObserver.WebSocketCloseNotification;

/**
 * Callbacks of the room's signalling web socket, called on the handler the socket client was made
 * with.
 */
public interface WebSocketEvents {

    void onWebSocketMessage(String message);

    void onWebSocketClose(WebSocketCloseNotification code, String reason);

    void onWebSocketError(String description);
}
