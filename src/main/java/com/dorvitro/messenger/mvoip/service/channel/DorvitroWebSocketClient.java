/*
 * Opens the room's signalling web socket with OkHttp, registers the room and client once it is
 * open, and then relays messages in both directions. The state runs NEW, then CONNECTED on open,
 * then REGISTERED once the register command is sent; it becomes CLOSED on disconnect, close or
 * failure, and ERROR on the first reported error. OkHttp's callbacks post their work to the
 * handler, so state changes and event calls happen on the handler's thread. Messages sent before
 * registering are queued and flushed by sendRegister. disconnect(true) blocks until onClosed or
 * onFailure signals, or until CLOSE_TIMEOUT runs out.
 */
package com.dorvitro.messenger.mvoip.service.channel;

import android.os.Handler;

import com.dorvitro.messenger.mvoip.data.voip.VoipRepository;
import com.dorvitro.messenger.mvoip.service.channel.event.LocalWebSocketClient;
import com.dorvitro.messenger.mvoip.service.channel.event.WebSocketEvents;
import com.dorvitro.messenger.util.config.HttpClientFactory;
import com.pridalio.android.toastappbase.log.BaseLog;

import de.tavendo.autobahn.WebSocket.WebSocketConnectionObserver.WebSocketCloseNotification;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The room's signalling web socket. Once open it registers with
 * {"cmd":"register","roomid":…,"clientid":…}; each message then goes out as
 * {"cmd":"send","msg":"<message>"}, and the other member's arrive as {"msg":"<message>","error":""}.
 * Socket events are handed to WebSocketEvents on the given handler's thread, where every method
 * here is called as well.
 */
public class DorvitroWebSocketClient implements LocalWebSocketClient {
    /**
     * The longest time, in milliseconds, that disconnect(true) waits for the close event.
     */
    private static final int CLOSE_TIMEOUT = 1000;

    private final Handler handler;
    private final WebSocketEvents events;
    private WebSocket webSocket;
    private String wssUrl;
    private String postUrl;
    private String roomId;
    private String clientId;
    // Written on the handler's thread; read on OkHttp's too.
    private volatile WebSocketConnectionState state = WebSocketConnectionState.NEW;
    // Messages sent before registering wait here.
    private final List<String> wsSendQueue = new ArrayList<>();
    /**
     * Guards closeEvent, which signalClosed sets on OkHttp's thread and disconnect waits on.
     */
    private final Object closeEventLock = new Object();
    private boolean closeEvent;

    public DorvitroWebSocketClient(Handler handler, WebSocketEvents events) {
        this.handler = handler;
        this.events = events;
    }

    @Override
    public WebSocketConnectionState getConnectionState() {
        return state;
    }

    @Override
    public void register(String wssUrl, String token, String roomId, String clientId) {
        // Only a fresh client may connect; any later call moves the state to ERROR, and the events
        // hear of it only if the state was not ERROR already.
        if (state != WebSocketConnectionState.NEW) {
            reportError("WebSocket is already connected.");
            return;
        }
        this.wssUrl = wssUrl;
        this.postUrl = token;
        this.roomId = roomId;
        this.clientId = clientId;
        // Reset so that disconnect(true) waits for this socket's own close.
        closeEvent = false;

        BaseLog.i(VoipRepository.instance.getLogKey() + "Connecting WebSocket to: " + wssUrl);
        Request request = new Request.Builder().url(wssUrl).build();
        // newWebSocket returns at once; the connection is made in the background and reported
        // through SocketObserver.
        webSocket = HttpClientFactory.getHttpClient().newWebSocket(request, new SocketObserver());
    }

    @Override
    public void send(String message) {
        switch (state) {
            case NEW:
            case CONNECTED:
                // Store outgoing messages and send them after websocket client is registered.
                BaseLog.d(VoipRepository.instance.getLogKey() + "WS ACC: " + message);
                wsSendQueue.add(message);
                return;
            // After an error or close, messages are dropped with a log line: they are neither
            // queued nor reported.
            case ERROR:
            case CLOSED:
                BaseLog.e(VoipRepository.instance.getLogKey() + "WebSocket send() in error or closed state : " + message);
                return;
            case REGISTERED:
                JSONObject json = new JSONObject();
                try {
                    json.put("cmd", "send");
                    json.put("msg", message);
                } catch (JSONException e) {
                    reportError("WebSocket send JSON error: " + e.getMessage());
                    return;
                }
                BaseLog.d(VoipRepository.instance.getLogKey() + "C->WSS: " + json);
                // JSONObject escapes the message as a string, so send("x") puts
                // {"cmd":"send","msg":"x"} on the wire.
                webSocket.send(json.toString());
                break;
        }
    }

    @Override
    public void disconnect(boolean waitForComplete) {
        BaseLog.d(VoipRepository.instance.getLogKey() + "Disconnect WebSocket. State: " + state);
        wsSendQueue.clear();
        // Only the first disconnect closes the socket and waits; later calls just clear the queue.
        if (webSocket != null && state != WebSocketConnectionState.CLOSED) {
            // Set before close() so that onClosed and onFailure, which read the state on OkHttp's
            // thread, return without posting to a handler whose looper may be gone.
            state = WebSocketConnectionState.CLOSED;
            webSocket.close(1000, "bye");
            // Wait for websocket close event to prevent websocket library from
            // sending any pending messages to deleted looper thread.
            if (waitForComplete) {
                synchronized (closeEventLock) {
                    // wait(0) would wait forever, so the remaining time is kept at 1 ms or more.
                    // The loop re-checks closeEvent after early wakeups until the deadline 1000 ms
                    // ahead passes.
                    long deadline = System.currentTimeMillis() + CLOSE_TIMEOUT;
                    while (!closeEvent && System.currentTimeMillis() < deadline) {
                        try {
                            closeEventLock.wait(Math.max(1, deadline - System.currentTimeMillis()));
                        } catch (InterruptedException e) {
                            // Keeps the thread's interrupt flag and gives up waiting.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
            }
        }
        // Also covers a client that never connected or was already closed.
        state = WebSocketConnectionState.CLOSED;
    }

    private void sendRegister() {
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", "register");
            json.put("roomid", roomId);
            json.put("clientid", clientId);
        } catch (JSONException e) {
            reportError("WebSocket register JSON error: " + e.getMessage());
            return;
        }
        BaseLog.d(VoipRepository.instance.getLogKey() + "C->WSS: " + json);
        webSocket.send(json.toString());
        // REGISTERED is set before the flush, so the re-sent messages take send()'s REGISTERED
        // branch instead of going back into the queue.
        state = WebSocketConnectionState.REGISTERED;
        // Send any previously accumulated messages.
        List<String> queued = new ArrayList<>(wsSendQueue);
        wsSendQueue.clear();
        for (String message : queued) {
            send(message);
        }
    }

    private void reportError(final String errorMessage) {
        BaseLog.e(VoipRepository.instance.getLogKey() + errorMessage);
        // Only the first error reaches the events; later ones are only logged.
        if (state != WebSocketConnectionState.ERROR) {
            state = WebSocketConnectionState.ERROR;
            events.onWebSocketError(errorMessage);
        }
    }

    private void signalClosed() {
        // Wakes a disconnect(true) that is waiting.
        synchronized (closeEventLock) {
            closeEvent = true;
            closeEventLock.notifyAll();
        }
    }

    /** Runs on OkHttp's threads and moves every event to the handler. */
    private class SocketObserver extends WebSocketListener {
        @Override
        public void onOpen(WebSocket socket, Response response) {
            handler.post(() -> {
                // An open that arrives after disconnect or an error is ignored, so no registration
                // is sent.
                if (state == WebSocketConnectionState.NEW) {
                    BaseLog.d(VoipRepository.instance.getLogKey() + "WebSocket connection opened to: " + wssUrl);
                    state = WebSocketConnectionState.CONNECTED;
                    sendRegister();
                }
            });
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            BaseLog.d(VoipRepository.instance.getLogKey() + "WSS->C: " + text);
            handler.post(() -> {
                // Messages that arrive before open or after close or error are dropped.
                if (state != WebSocketConnectionState.CONNECTED && state != WebSocketConnectionState.REGISTERED) {
                    return;
                }
                String error = "";
                try {
                    // optString gives "" when there is no error key. For example,
                    // {"msg":"m","error":""} yields "", and the whole raw text, not just msg, goes
                    // to onWebSocketMessage.
                    error = new JSONObject(text).optString("error");
                } catch (JSONException e) {
                    // Not JSON: the events decide what to make of it.
                }
                if (error.isEmpty()) {
                    events.onWebSocketMessage(text);
                } else {
                    reportError("WebSocket error message: " + error);
                }
            });
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            // Answers the server's close with a normal close, so OkHttp completes the handshake
            // and onClosed follows.
            socket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            // Signals before the state check, so a waiting disconnect wakes up in every case.
            signalClosed();
            if (state == WebSocketConnectionState.CLOSED) {
                // Closed by disconnect(): the handler's looper may be gone already.
                return;
            }
            handler.post(() -> {
                BaseLog.d(VoipRepository.instance.getLogKey() + "WebSocket connection closed. Code: " + code + ". Reason: " + reason + ". State: " + state);
                // Checked again on the handler, because disconnect may run between the post and
                // this task.
                if (state != WebSocketConnectionState.CLOSED) {
                    state = WebSocketConnectionState.CLOSED;
                    // Close code 1000 is reported as NORMAL; any other code as CONNECTION_LOST.
                    events.onWebSocketClose(code == 1000 ? WebSocketCloseNotification.NORMAL : WebSocketCloseNotification.CONNECTION_LOST, reason);
                }
            });
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            signalClosed();
            if (state == WebSocketConnectionState.CLOSED) {
                return;
            }
            handler.post(() -> {
                if (state == WebSocketConnectionState.CLOSED) {
                    return;
                }
                // A failure while still NEW means the socket never opened (CANNOT_CONNECT); in any
                // other state it is CONNECTION_LOST. String.valueOf turns a null exception message
                // into "null".
                boolean opened = state != WebSocketConnectionState.NEW;
                state = WebSocketConnectionState.CLOSED;
                events.onWebSocketClose(opened ? WebSocketCloseNotification.CONNECTION_LOST : WebSocketCloseNotification.CANNOT_CONNECT, String.valueOf(t.getMessage()));
            });
        }
    }
}
