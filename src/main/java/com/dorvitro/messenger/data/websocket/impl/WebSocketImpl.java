/*
 * Wraps a lower-level socket action object for one session: connect subscribes to the action's
 * status stream, dispatchStatus turns each status into listener callbacks and emissions on three
 * RxJava subjects, and disconnect disposes that subscription after asking the action to close. The
 * session key and URL are plain settable state that callers read and that the status log strings
 * use. The URL should be set before connect, since connect passes it straight to the action.
 */
package com.dorvitro.messenger.data.websocket.impl;

import com.dorvitro.messenger.data.websocket.interfaces.MemberSubscriberInterface;
import com.dorvitro.messenger.data.websocket.interfaces.WebSocket;
import com.dorvitro.messenger.data.websocket.interfaces.WebSocketListener;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

public final class WebSocketImpl implements WebSocket {

    /**
     * Set through setListener; while it is null, dispatchStatus drops every status without
     * emitting anything, including the unauthorized signal.
     */
    private WebSocketListener webSocketListener;
    private final WebSocket.ActionInterface actionInterface;
    private final MemberSubscriberInterface memberSubscriber;
    /**
     * Emits true on open or on any incoming message and false on close or failure; as a
     * PublishSubject it gives subscribers only values emitted after they subscribe.
     */
    private final PublishSubject<Boolean> connectedStream;
    /**
     * Carries readable log lines for connect, open, close, failure and disconnect.
     */
    private final PublishSubject<String> webSocketStatusPublisher;
    private final PublishSubject<Boolean> webSocketUnauthorizedPublisher;
    private String sessionKeyValue;
    private String webSocketSUrl;
    /**
     * Holds the live subscription to the action's status stream so that a later connect or a
     * disconnect can dispose it.
     */
    private Disposable statusDisposable;

    public WebSocketImpl(
            WebSocket.ActionInterface actionInterface,
            MemberSubscriberInterface memberSubscriberInterface
    ) {
        this.actionInterface = actionInterface;
        this.memberSubscriber = memberSubscriberInterface;
        connectedStream = PublishSubject.create();
        webSocketStatusPublisher = PublishSubject.create();
        webSocketUnauthorizedPublisher = PublishSubject.create();
    }

    @Override
    public void setListener(final WebSocketListener webSocketListener) {
        this.webSocketListener = webSocketListener;
    }

    @Override
    public ActionInterface getActionInterface() {
        return actionInterface;
    }

    @Override
    public MemberSubscriberInterface getMemberSubscriber() {
        return memberSubscriber;
    }

    @Override
    public void setSession(final String sessionKeyValue) {
        this.sessionKeyValue = sessionKeyValue;
    }

    @Override
    public String getSession() {
        return sessionKeyValue;
    }

    @Override
    public void setWebSocketSUrl(final String webSocketSUrl) {
        this.webSocketSUrl = webSocketSUrl;
    }

    @Override
    public String getWebSocketSUrl() {
        return webSocketSUrl;
    }

    @Override
    public boolean connect(String token) {
        // Subscribing before the action is asked to connect lets an OPEN status emitted during
        // connect be received; any earlier subscription is disposed first, so statuses are never
        // dispatched twice.
        subscribeWebSocketStatus();
        webSocketStatusPublisher.onNext("ws connect " + webSocketSUrl);
        return actionInterface.connect(webSocketSUrl, token);
    }

    private void subscribeWebSocketStatus() {
        unsubscribeWebSocketStatus();
        // Errors on the status stream are only logged as warnings; after one, the stream has ended
        // and no more statuses arrive until the next connect.
        statusDisposable = actionInterface.getStatus()
                .subscribe(
                        this::dispatchStatus,
                        BaseLog::w
                );
    }

    private void unsubscribeWebSocketStatus() {
        if (statusDisposable != null && !statusDisposable.isDisposed()) {
            statusDisposable.dispose();
        }
        // Cleared even when already disposed, so a non-null value here always comes from the
        // latest subscribe.
        statusDisposable = null;
    }

    private void dispatchStatus(WebSocketStatus status) {
        if (webSocketListener == null) {
            return;
        }

        switch (status.getStatus()) {
            case WebSocketStatus.OPEN:
                connectedStream.onNext(true);
                webSocketStatusPublisher.onNext("ws opend " + webSocketSUrl);
                webSocketListener.onOpen(WebSocketImpl.this);
                break;
            case WebSocketStatus.TAKEN_MESSAGE:
                connectedStream.onNext(true);
                webSocketListener.onTakeMessage(WebSocketImpl.this, status.getText());
                break;
            case WebSocketStatus.CLOSE:
                connectedStream.onNext(false);
                webSocketStatusPublisher.onNext("ws closed " + webSocketSUrl + " " + status.getErrorMessage());
                webSocketListener.onClose(WebSocketImpl.this, status.getErrorCode(), status.getErrorMessage());
                break;
            case WebSocketStatus.FAIL:
                connectedStream.onNext(false);
                // A FAIL status is expected to carry a throwable, since its toString is read here.
                webSocketStatusPublisher.onNext("ws failed " + webSocketSUrl + " " + status.getThrowable().toString());
                webSocketListener.onFail(WebSocketImpl.this, status.getThrowable());
                break;
            // UNAUTHORIZED only signals the unauthorized stream; it neither changes the connected
            // state nor calls the listener.
            case WebSocketStatus.UNAUTHORIZED:
                webSocketUnauthorizedPublisher.onNext(true);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean disconnect(int code, String reason) {
        webSocketStatusPublisher.onNext("ws disconnect " + webSocketSUrl);
        // The action is asked to close before the status subscription is disposed, so statuses it
        // emits during this call are still dispatched, while later ones are not.
        boolean isRun = actionInterface.disconnect(code, reason);
        unsubscribeWebSocketStatus();
        return isRun;
    }

    @Override
    public boolean isConnected() {
        // Reads the action directly rather than the last value pushed to connectedStream.
        return actionInterface.isConnected();
    }

    @Override
    public Observable<Boolean> isConnectedStream() {
        // hide() hands out a plain Observable, so callers cannot push values into the subject.
        return connectedStream.hide();
    }

    @Override
    public Observable<String> webSocketStatusObservable() {
        return webSocketStatusPublisher.hide();
    }

    @Override
    public Observable<Boolean> webSocketUnauthorizedObservable() {
        return webSocketUnauthorizedPublisher.hide();
    }
}
