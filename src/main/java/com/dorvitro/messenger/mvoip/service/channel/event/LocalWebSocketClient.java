package com.dorvitro.messenger.mvoip.service.channel.event;

/**
 * The room's signalling web socket: registers this client in the room and sends messages to the
 * other member.
 */
public interface LocalWebSocketClient {

    /** NEW until connected; REGISTERED once the room registration is sent. */
    enum WebSocketConnectionState { NEW, CONNECTED, REGISTERED, CLOSED, ERROR }

    WebSocketConnectionState getConnectionState();

    /**
     * Connects to wssUrl and registers roomId/clientId there. token is the room's post URL the
     * join answer gave with it.
     */
    void register(String wssUrl, String token, String roomId, String clientId);

    /** Sends at once when registered; messages sent before are kept and sent on registering. */
    void send(String message);

    void disconnect(boolean waitForComplete);
}
