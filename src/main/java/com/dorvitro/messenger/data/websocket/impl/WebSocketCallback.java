/*
 * Handles the lifecycle events of every socket. On open it broadcasts success, sends a first ping
 * and re-subscribes remembered members. Each incoming text is parsed into a type/action envelope.
 * A pong schedules the next ping; any other message is decoded into its concrete class and handed
 * to each listener in turn. Only one pending ping per session is kept, and it is cancelled on
 * close or failure. After a close not made with code 4000, the socket reconnects if the app is in
 * the foreground and otherwise drops its member subscriptions. After a failure it reconnects if a
 * network is available and otherwise disconnects. Reconnects are skipped while logged out.
 */
package com.dorvitro.messenger.data.websocket.impl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.messenger.data.websocket.NetworkUtil;
import com.dorvitro.messenger.data.websocket.WebSocketComponent;
import com.dorvitro.messenger.data.websocket.WebSocketException;
import com.dorvitro.messenger.data.websocket.interfaces.DMSocketInterface;
import com.dorvitro.messenger.data.websocket.interfaces.MemberSubscriberInterface;
import com.dorvitro.messenger.data.websocket.interfaces.WebSocket;
import com.dorvitro.messenger.data.websocket.interfaces.WebSocketListener;
import com.dorvitro.messenger.data.websocket.message.ChannelAdminMessage;
import com.dorvitro.messenger.data.websocket.message.ChannelArchiveMessage;
import com.dorvitro.messenger.data.websocket.message.ChannelDisplayMessage;
import com.dorvitro.messenger.data.websocket.message.ChannelFavoriteFolderMessage;
import com.dorvitro.messenger.data.websocket.message.ChannelFavoriteOrderMessage;
import com.dorvitro.messenger.data.websocket.message.ChannelFollowingMessage;
import com.dorvitro.messenger.data.websocket.message.ChannelLogMessage;
import com.dorvitro.messenger.data.websocket.message.ChannelManagementMessage;
import com.dorvitro.messenger.data.websocket.message.ChannelMemberLangMessage;
import com.dorvitro.messenger.data.websocket.message.ChannelMemberMessage;
import com.dorvitro.messenger.data.websocket.message.ChannelMemberReadSeqMessage;
import com.dorvitro.messenger.data.websocket.message.ChannelMessage;
import com.dorvitro.messenger.data.websocket.message.ChannelPreferenceMessage;
import com.dorvitro.messenger.data.websocket.message.ChannelTranslateMessage;
import com.dorvitro.messenger.data.websocket.message.CommandDialogMessage;
import com.dorvitro.messenger.data.websocket.message.DMSocketMessage;
import com.dorvitro.messenger.data.websocket.message.MemberMessage;
import com.dorvitro.messenger.data.websocket.message.MemberPreferenceMessage;
import com.dorvitro.messenger.data.websocket.message.MemberStatusMessage;
import com.dorvitro.messenger.data.websocket.message.NoticeMessage;
import com.dorvitro.messenger.data.websocket.message.StreamPushMessage;
import com.google.gson.Gson;
import com.pridalio.android.toastappbase.log.BaseLog;
import com.pridalio.android.toastappbase.log.Logger;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class WebSocketCallback implements WebSocketListener {

    /**
     * Step of the reconnect wait in milliseconds. For example, a try count of 3 waits 3 × 1000 =
     * 3000 ms before disconnecting and connecting again.
     */
    private static final int RECONNECT_DELAY = 1000;
    /**
     * Both codes are 4000, from the range kept for applications, so onClose treats a close from
     * either the reconnect or the offline disconnect as app-initiated and ignores it, while a
     * server's normal closure (1000) is not.
     */
    private static final int DISCONNECT_CODE_FOR_RECONNECT = 4000;
    private static final int DISCONNECT_CODE_FOR_OFF = 4000;
    /**
     * Sent once when a socket opens and again after each pong.
     */
    private static final String PING_MESSAGE = "{\"type\":\"ping\"}";

    /**
     * The whole list is replaced by setMessageListener, and every message is delivered to each
     * entry in list order.
     */
    private final List<DMSocketInterface.MessageListener> messageListeners;
    private final Context context;
    private final LoginRepository accountManager;

    private final Gson gson;
    /**
     * Maps a session to its pending delayed ping. sendPing disposes the old entry before storing a
     * new one, so a session has at most one pending ping.
     */
    private final Map<String, Disposable> pingDisposableMap;

    /**
     * Starts as false until appOnOffObservable emits. onClose reads it to choose between
     * reconnecting and clearing member subscriptions.
     */
    private boolean isAppForeground;

    public WebSocketCallback(Context context, LoginRepository accountManager, Observable<Boolean> appOnOffObservable) {
        this.context = context;
        this.accountManager = accountManager;

        this.messageListeners = new ArrayList<>();

        this.gson = new Gson();
        this.pingDisposableMap = new HashMap<>();

        // The returned Disposable is not kept, so the flag follows the observable until that
        // observable ends.
        appOnOffObservable
                .doOnNext(this::setAppForegroundFlag)
                .subscribe();
    }

    public void setAppForegroundFlag(boolean isAppForeground) {
        this.isAppForeground = isAppForeground;
    }

    @Override
    public void setMessageListener(List<DMSocketInterface.MessageListener> messageListeners) {
        // The list is cleared first, so passing null or an empty list removes every listener.
        this.messageListeners.clear();

        if (messageListeners != null && !messageListeners.isEmpty()) {
            this.messageListeners.addAll(messageListeners);
        }
    }

    @Override
    public void onOpen(WebSocket webSocket) {
        // The success broadcast goes out before the first ping is sent.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(WebSocketComponent.ACTION_SERVICE_CONNECT_SUCCESS));
        WebSocket.ActionInterface actionInterface = webSocket.getActionInterface();
        // 신규 커넥션이 연결되면, 일단 ping을 보내서 핑퐁을 시작한다.
        actionInterface.send(PING_MESSAGE);

        // 소켓 세션이 생성되면 이전에 등록되어 있었던 멤버 시그널 구독을 등록한다.
        MemberSubscriberInterface memberSubscriber = webSocket.getMemberSubscriber();
        // A socket without a session skips re-subscription entirely, and the remembered member set
        // is not read.
        Set<String> subscribedMembers = (webSocket.getSession() == null) ? null : memberSubscriber.getSubscribedMembers();
        if (subscribedMembers != null && !subscribedMembers.isEmpty()) {
            memberSubscriber.subscribeMembers(subscribedMembers);
        }
    }

    @Override
    public void onTakeMessage(WebSocket webSocket, String message) {
        try {
            DMSocketMessage rawMessage = this.getSocketMessageFromRawMessage(message);

            // A pong is consumed here and never reaches the listeners. Because each ping is
            // scheduled only on a pong, pings keep flowing only while the server answers them.
            if (rawMessage.type == DMSocketMessage.Type.PONG) {
                this.sendPing(webSocket);
                return;
            }

            // Each listener gets its own Gson decode of the raw text. One try block wraps the
            // whole loop, so an exception from one listener stops delivery to the listeners after
            // it.
            for (DMSocketInterface.MessageListener messageListener : this.messageListeners) {
                if (messageListener != null) {
                    processMessage(messageListener, webSocket.getSession(), rawMessage, message);
                }
            }
        } catch (WebSocketException e) {
            // A WebSocketException is thrown for empty text or a missing type or action, and is
            // logged as a tracking log. Other exceptions are logged below, and the socket stays
            // open in both cases.
            BaseLog.w(Logger.LogType.TRACKING_LOG, "Assertion Fail. : " + e.getMessage());
        } catch (Exception e) {
            BaseLog.w("WebSocketMessage Processing Exception in service logic. but, it did not affect WebSocket connection.", e);
        }
    }

    private void sendPing(WebSocket webSocket) {
        String session = webSocket.getSession();

        // An earlier ping still pending for this session is cancelled first, so two pongs in quick
        // succession leave only one ping scheduled.
        Disposable pingCompositeDisposable = pingDisposableMap.get(session);
        if (pingCompositeDisposable != null && !pingCompositeDisposable.isDisposed()) {
            pingCompositeDisposable.dispose();
            pingDisposableMap.remove(session);
        }

        // The action interface is captured now, and the ping is sent after 9999 ms. By default the
        // delay runs on RxJava's computation scheduler, so the send happens off the calling
        // thread. Send errors are swallowed by onErrorComplete.
        pingCompositeDisposable = Single.just(webSocket.getActionInterface())
                .delay(9999L, TimeUnit.MILLISECONDS)
                .doOnSuccess((actionInterface) -> {
                    actionInterface.send(PING_MESSAGE);
                }).ignoreElement().onErrorComplete().subscribe();

        pingDisposableMap.put(session, pingCompositeDisposable);
    }

    private void disposePing(WebSocket webSocket) {
        // Called on both close and failure, so no scheduled ping fires on a connection that has
        // ended.
        Disposable pingDisposable = pingDisposableMap.remove(webSocket.getSession());
        if (pingDisposable != null && !pingDisposable.isDisposed()) {
            pingDisposable.dispose();
        }
    }

    private DMSocketMessage getSocketMessageFromRawMessage(String rawMessage) {
        this.assertRawMessage(rawMessage);

        // Only type and action are needed from this envelope. processMessage decodes the full text
        // again into the class that matches the type.
        DMSocketMessage message = gson.fromJson(rawMessage, DMSocketMessage.class);

        this.assertSocketMessage(message);

        return message;
    }

    private void assertRawMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            throw new WebSocketException("Socket message it invalid. -> " + message);
        }
    }

    private void assertSocketMessage(DMSocketMessage message) {
        // Both fields are required because processMessage switches on the type, and the favorite
        // and following branches also switch on the action.
        if (message.type == null || message.action == null) {
            throw new WebSocketException("type or action is null! Type = [" + message.type + "], Action = [" + message.action + "]");
        }
    }

    private void processMessage(DMSocketInterface.MessageListener messageListener, String session, DMSocketMessage rawMessage, String message) {
        String action = rawMessage.action;

        // The type cannot be null here, because assertSocketMessage has already rejected a null
        // type.
        switch (rawMessage.type) {
            case MEMBER_STATUS:
                messageListener.onMessage(session, gson.fromJson(message, MemberStatusMessage.class));
                break;

            case CHANNEL_LOG:
                messageListener.onMessage(session, gson.fromJson(message, ChannelLogMessage.class));
                break;

            case CHANNEL_MEMBER_READ_SEQ:
                messageListener.onMessage(session, gson.fromJson(message, ChannelMemberReadSeqMessage.class));
                break;

            case CHANNEL_DISPLAY:
                messageListener.onMessage(session, gson.fromJson(message, ChannelDisplayMessage.class));
                break;

            case CHANNEL:
                messageListener.onMessage(session, gson.fromJson(message, ChannelMessage.class));
                break;

            case CHANNEL_MANAGEMENT:
                messageListener.onMessage(session, gson.fromJson(message, ChannelManagementMessage.class));
                break;

            case CHANNEL_ADMIN:
                messageListener.onMessage(session, gson.fromJson(message, ChannelAdminMessage.class));
                break;

            case MEMBER:
                messageListener.onMessage(session, gson.fromJson(message, MemberMessage.class));
                break;

            case CHANNEL_MEMBER:
                messageListener.onMessage(session, gson.fromJson(message, ChannelMemberMessage.class));
                break;

            case CHANNEL_PREFERENCE:
                messageListener.onMessage(session, gson.fromJson(message, ChannelPreferenceMessage.class));
                break;

            case MEMBER_PREFERENCE:
                messageListener.onMessage(session, gson.fromJson(message, MemberPreferenceMessage.class));
                break;

            // Tenant-member messages are decoded as MemberStatusMessage, so they reach the same
            // listener handler as member-status messages.
            case TENANT_MEMBER:
                messageListener.onMessage(session, gson.fromJson(message, MemberStatusMessage.class));
                break;

            case STREAM_PUSH:
                messageListener.onMessage(session, gson.fromJson(message, StreamPushMessage.class));
                break;

            case CHANNEL_FAVORITE:

                // Actions other than the five listed fall through both checks and are dropped
                // without a log entry.
                if ("orderUpdate".equals(action)
                        || "remove".equals(action)
                        || "foldedChannelCreate".equals(action)) {

                    // order Update, foldedChannelCreate, remove
                    messageListener.onMessage(session, gson.fromJson(message, ChannelFavoriteOrderMessage.class));

                } else if ("nameUpdate".equals(action)
                        || "create".equals(action)) {

                    // nameUpdate, create
                    messageListener.onMessage(session, gson.fromJson(message, ChannelFavoriteFolderMessage.class));
                }

                break;

            case FOLLOWING:
                // Only add and remove are delivered. Other following actions are dropped silently,
                // whereas an unknown type is logged in the default branch.
                if ("add".equals(action)
                        || "remove".equals(action)) {

                    messageListener.onMessage(session, gson.fromJson(message, ChannelFollowingMessage.class));
                }

                break;

            case CHANNEL_TRANSLATE:
                messageListener.onMessage(session, gson.fromJson(message, ChannelTranslateMessage.class));
                break;

            case CHANNEL_MEMBER_LANG:
                messageListener.onMessage(session, gson.fromJson(message, ChannelMemberLangMessage.class));
                break;

            case DIALOG:
                messageListener.onMessage(session, gson.fromJson(message, CommandDialogMessage.class));
                break;

            case NOTICE:
                messageListener.onMessage(session, gson.fromJson(message, NoticeMessage.class));
                break;

            case CHANNEL_ARCHIVE:
                messageListener.onMessage(session, gson.fromJson(message, ChannelArchiveMessage.class));
                break;

            default:
                BaseLog.w("Unknown message type. Message : " + message);
                break;

        }
    }

    @Override
    public void onClose(WebSocket webSocket, int code, String reason) {
        // The ping is cancelled before the close code is checked, so even an app-initiated close
        // stops the ping cycle.
        this.disposePing(webSocket);

        if (code == DISCONNECT_CODE_FOR_RECONNECT) {
            // 앱이 직접 끊은 경우에는 아무것도 하지 않는다.
            return;
        }

        // In the background the socket stays closed. Clearing the subscriptions leaves the next
        // onOpen with no members to re-subscribe.
        if (this.isAppForeground) {
            this.reconnect(webSocket);
        } else {
            // 현재 구독중인 멤버가 있다면 삭제하여줌
            MemberSubscriberInterface memberSubscriber = webSocket.getMemberSubscriber();
            memberSubscriber.clearSubscribedMembers();
        }
    }

    @Override
    public void onFail(WebSocket webSocket, Throwable t) {
        this.disposePing(webSocket);
        // The failure broadcast is sent before deciding whether to reconnect or disconnect.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(WebSocketComponent.ACTION_SERVICE_CONNECT_FAIL));
        // The socket is reconnected only while a network is available. Otherwise it is
        // disconnected with code 4000, which onClose then ignores.
        if (NetworkUtil.isNetworkConnected(this.context)) {
            // Network Off 가 아닌 다른 이유의 실패 일때에만 reconnect를 진행 함
            this.reconnect(webSocket);
        } else {
            // 네트워크가 없으면 연결을 끊는다.
            WebSocket.ActionInterface actionInterface = webSocket.getActionInterface();
            actionInterface.disconnect(DISCONNECT_CODE_FOR_OFF, "");
        }
    }

    private void reconnect(WebSocket webSocket) {
        // 로그아웃 상태에서는 소켓 연결을 하지 않도록 한다.
        if (this.accountManager.getLoginInfo() == null) {
            return;
        }

        try {
            WebSocket.ActionInterface actionInterface = webSocket.getActionInterface();
            // The wait grows linearly with the try count kept by the action interface: a count of
            // 0 reconnects at once, and a count of 2 waits 2000 ms. Thread.sleep blocks whichever
            // thread delivered onClose or onFail.
            int tryCount = actionInterface.getCurrentTryCount();
            // 잠깐 기다렸다가 한다.
            Thread.sleep(tryCount * RECONNECT_DELAY);

            // The socket is closed with code 4000 before connecting, so the onClose that results
            // returns early instead of starting a second reconnect.
            actionInterface.disconnect(DISCONNECT_CODE_FOR_RECONNECT, "for reconnect");

            // 재연결
            actionInterface.connect(
                    webSocket.getWebSocketSUrl(),
                    webSocket.getSession());

        } catch (InterruptedException e) {
            // If the wait is interrupted, the reconnect is skipped and the interruption is only
            // logged at debug level.
            BaseLog.d(e);
        }
    }
}
