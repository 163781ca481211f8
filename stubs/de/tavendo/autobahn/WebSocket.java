// Stand-in for de.tavendo.autobahn.WebSocket (autobahn-android, not served; the served
// io.crossbar.autobahn and OkHttp's web socket have other packages). Only the close reasons a
// web socket client reports when its connection closes.
package de.tavendo.autobahn;

public interface WebSocket {

    interface WebSocketConnectionObserver {

        enum WebSocketCloseNotification {
            NORMAL,
            CANNOT_CONNECT,
            CONNECTION_LOST,
            PROTOCOL_ERROR,
            INTERNAL_ERROR,
            SERVER_ERROR,
            RECONNECT
        }
    }
}
