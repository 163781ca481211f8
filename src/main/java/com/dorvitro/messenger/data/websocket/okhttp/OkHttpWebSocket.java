/*
 * Drives one OkHttp websocket at a time and turns its callbacks into a stream of WebSocketStatus
 * events. connect builds a fresh request and client and stores the new socket in webSocketImpl.
 * send, cancel and disconnect work on that field under the object lock, and the callbacks drop it
 * when the socket closes or fails. Each callback first checks that the socket it is given is the
 * current one, so events from a replaced or disconnected socket are not published. tryCount counts
 * connect calls since the last successful open and makes isConnected false after three.
 */
package com.dorvitro.messenger.data.websocket.okhttp;

import com.dorvitro.messenger.data.websocket.WebSocketException;
import com.dorvitro.messenger.data.websocket.interfaces.WebSocket;
import com.pridalio.android.toastappbase.log.BaseLog;
import com.pridalio.android.toastappbase.log.Logger;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocketListener;

public class OkHttpWebSocket extends WebSocketListener implements WebSocket.ActionInterface {

    /**
     * Close code sent to any socket whose callback arrives while it is not the current
     * webSocketImpl.
     */
    private static final int SOCKET_CLOSE_CODE_SOCKET_IS_NOT_UNDER_CONTROL = 1001;
    /**
     * 16 * 1024 * 1024 = 16,777,216; send refuses a message when the queued bytes plus the text
     * length would go past this.
     */
    private static final long WEBSOCKET_MAX_QUEUE_SIZE = 16 * 1024 * 1024;
    /**
     * Once tryCount reaches this value, isConnected reports false even while a socket is still
     * held.
     */
    private static final int DEFAULT_RECONNECT_MAX_COUNT = 3;
    /**
     * Raised by every connect and set back to 0 only in onOpen.
     */
    private final AtomicInteger tryCount;
    private final String userAgent;
    /**
     * The current socket, or null before the first connect and after disconnect, closing, closure
     * or failure; every write happens under the object lock.
     */
    private okhttp3.WebSocket webSocketImpl;
    /**
     * Publishes each status only to the subscribers present at that moment, so a late subscriber
     * misses an earlier open.
     */
    private PublishSubject<WebSocket.WebSocketStatus> statusSubject;


    OkHttpWebSocket(final String userAgent) {
        this.statusSubject = PublishSubject.create();
        this.userAgent = userAgent;
        this.tryCount = new AtomicInteger(0);
    }

    @Override
    synchronized public long queueSize() {
        return null == webSocketImpl ? 0 : webSocketImpl.queueSize();
    }

    @Override
    synchronized public boolean send(String text) {

        // socket close 후 webSocketImpl 는 null 로 설정되므로
        // 널 체크는 항상 필요하다.
        if (null == webSocketImpl) {
            return false;
        }

        // 큐가 16 MB 를 넘어서게 되면 전송하지 않는다.
        long queueSize = webSocketImpl.queueSize();
        // Example: with 16,000,000 bytes queued, an 800,000-char text gives 16,800,000, which is
        // over 16,777,216, so the call is logged and refused.
        if ((text.length() + queueSize) > WEBSOCKET_MAX_QUEUE_SIZE) {
            BaseLog.w(
                    Logger.LogType.TRACKING_LOG,
                    "Ignore this call because queue will be overflowed.\\n" +
                            "text.length() + webSocket.queSize() = " + (text.length() + queueSize)
            );
            return false;
        }

        // close, closed, canceled 상태면 false 를 반환한다고 함.
        boolean isSendOk = webSocketImpl.send(text);
        if (!isSendOk) {
            BaseLog.d("webSocket.send(text) returns false. Maybe webSocket is closing, closed, or canceled.");
        }
        return isSendOk;
    }

    @Override
    synchronized public void cancel() {
        // Does not clear webSocketImpl; the field is cleared only in disconnect or in the closing,
        // closed and failure callbacks.
        if (null != webSocketImpl) {
            webSocketImpl.cancel();
        }
    }

    @Override
    public int getCurrentTryCount() {
        return this.tryCount.get();
    }

    @Override
    synchronized public boolean connect(String webSocketUrl, String session) {
        // Counted before the parameter check, so a call that throws still counts as a try.
        tryCount.incrementAndGet();

        if (webSocketUrl == null || session == null) {
            throw new WebSocketException("Parameter can not be null. webSocketUrl is null ["
                + (webSocketUrl == null) + "], Session is null [" + (session == null) + "]");
        }

        final Request request = this.createWebSocketRequest(webSocketUrl, session);
        final OkHttpClient client = this.createHttpClient();

        // A null client means the SSL setup failed; any previous webSocketImpl is kept.
        if (null == client) {
            BaseLog.d( "Http Client or Request is null.");
            return false;
        }

        // Returns once OkHttp has started connecting, not when the socket is open; the open
        // arrives later through onOpen. This object is the listener, and an earlier socket held
        // here is replaced, so its later callbacks fail the identity checks.
        webSocketImpl = client.newWebSocket(request, this);
        return true;
    }

    private Request createWebSocketRequest(final String webSocketUrl, final String session) {
        Request.Builder builder = new Request.Builder();
        builder.addHeader("User-Agent", this.userAgent);
        // The session string is sent as the whole Cookie header value.
        builder.addHeader("Cookie", session);
        builder.url(webSocketUrl);

        return builder.build();
    }

    /**
     * Builds a new client on every connect, or returns null when the SSL socket factory cannot be
     * made.
     */
    private OkHttpClient createHttpClient() {

        final MessengerX509TrustManager messengerX509TrustManager = new MessengerX509TrustManager();
        final SSLSocketFactory sslSocketFactory = this.initSslSocketFactory(messengerX509TrustManager);

        if (null == sslSocketFactory) {
            return null;
        }

        // Redirects are not followed, and a read timeout of 0 lets the long-lived socket wait for
        // frames without timing out. The same trust manager goes to both the SSL context and the
        // builder.
        return new OkHttpClient.Builder()
                .followRedirects(false)
                .sslSocketFactory(sslSocketFactory, messengerX509TrustManager)
                .readTimeout(0, TimeUnit.MILLISECONDS)
                .build();
    }

    private SSLSocketFactory initSslSocketFactory(X509TrustManager x509TrustManager) {
        SSLSocketFactory ssl;
        try {
            final TrustManager[] manager = new TrustManager[]{x509TrustManager};
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            // No key managers are given, so no client certificate is offered; server chains are
            // checked by the passed trust manager.
            sslContext.init(null, manager, new SecureRandom());
            ssl = sslContext.getSocketFactory();
        } catch (KeyManagementException | NoSuchAlgorithmException | IllegalStateException e) {
            BaseLog.e(e);
            return null;
        } catch (Exception e) {
            BaseLog.e(e);
            return null;
        }

        return ssl;
    }

    @Override
    synchronized public boolean disconnect(int code, final String reason) {

        // webSocketImpl == null 일 때 WebSocket.close() 호출하면 오류 발생함.
        if (!this.isConnected()) {
            // Example: after three connect calls with no onOpen between them, isConnected is false
            // and this returns false without closing the held socket.
            return false;
        }

        // Clearing the field right after close means the later onClosing and onClosed for this
        // socket no longer match and publish nothing, while a late onMessage is treated as foreign
        // and closed with 1001.
        boolean result = webSocketImpl.close(code, reason);
        webSocketImpl = null;
        return result;
    }

    @Override
    public boolean isConnected() {
        // 연결 시도 횟수가 DEFAULT_RECONNECT_MAX_COUNT 이상이면 연결되지 않은 것으로 본다.
        return webSocketImpl != null && this.tryCount.get() < DEFAULT_RECONNECT_MAX_COUNT;
    }

    @Override
    public Observable<WebSocket.WebSocketStatus> getStatus() {
        // hide stops subscribers from casting the stream back to the subject and pushing their own
        // events.
        return this.statusSubject.hide();
    }

    @Override
    public void onOpen(okhttp3.WebSocket webSocket, Response response) {
        if (this.webSocketImpl != webSocket) {
            BaseLog.w(
                    Logger.LogType.TRACKING_LOG,
                    "Unexpected onOpen callback. Close the socket that is not under control"
            );
            webSocket.close(SOCKET_CLOSE_CODE_SOCKET_IS_NOT_UNDER_CONTROL, "This socket is not under control.");
            return;
        }

        // Resetting here makes isConnected true again after earlier tries.
        this.tryCount.set(0);

        // This callback method is invoked when the web socket is actually opened.
        this.statusSubject.onNext(
                new WebSocket.WebSocketStatus(10000)
        );
    }

    @Override
    public void onMessage(okhttp3.WebSocket webSocket, String text) {
        if (this.webSocketImpl != webSocket) {
            BaseLog.w(
                    Logger.LogType.TRACKING_LOG,
                    "Unexpected onMessage callback. Close the socket that is not under control"
            );
            webSocket.close(SOCKET_CLOSE_CODE_SOCKET_IS_NOT_UNDER_CONTROL, "This socket is not under control.");
            return;
        }

        // Each text frame becomes its own status carrying the raw text; only the String overload
        // of onMessage is overridden here.
        final WebSocket.WebSocketStatus status = new WebSocket.WebSocketStatus(
                10001
        );
        status.setText(text);
        this.statusSubject.onNext(status);
    }

    @Override
    public void onClosing(okhttp3.WebSocket webSocket, int code, String reason) {
        // Clearing the field here means the following onClosed for the same socket fails this
        // check, so a normal close publishes one status, not two.
        if (this.webSocketImpl == webSocket) {
            synchronized (this) {
                this.webSocketImpl = null;
            }
            final WebSocket.WebSocketStatus status = new WebSocket.WebSocketStatus(100002);
            status.setErrorCode(code);
            status.setErrorMessage(reason);
            this.statusSubject.onNext(status);
        }
    }

    @Override
    public void onClosed(okhttp3.WebSocket webSocket, int code, String reason) {
        if (this.webSocketImpl == webSocket) {
            final WebSocket.WebSocketStatus status = new WebSocket.WebSocketStatus(
                    100002
            );
            status.setErrorCode(code);
            status.setErrorMessage(reason);
            synchronized (this) {
                this.webSocketImpl = null;
            }
            this.statusSubject.onNext(status);
        }
    }

    @Override
    public void onFailure(okhttp3.WebSocket webSocket, Throwable t, Response response) {
        if (this.webSocketImpl != webSocket) {
            BaseLog.w(
                    Logger.LogType.TRACKING_LOG,
                    "Unexpected onFailure callback. Close the socket that is not under control"
            );
            webSocket.close(SOCKET_CLOSE_CODE_SOCKET_IS_NOT_UNDER_CONTROL, "This socket is not under control.");
            return;
        }

        // 401 이면 인증 실패, 그 외에는 연결 오류
        final boolean isUnauthorized = null != response && response.code() == 401;
        // A null response, as on a failure with no HTTP reply, gives 10003.
        final int statusCode = isUnauthorized ?
                10004 :
                10003;

        final WebSocket.WebSocketStatus status = new WebSocket.WebSocketStatus(statusCode);
        status.setThrowable(t);
        // A failed socket is gone, so it no longer counts as connected and the next connect opens
        // a new one.
        synchronized (this) {
            this.webSocketImpl = null;
        }
        this.statusSubject.onNext(status);
    }

    // 플랫폼 기본 TrustManager 에 인증서 검증을 위임한다.
    private static class MessengerX509TrustManager implements X509TrustManager {

        /**
         * Looked up again for each instance, and each connect creates a new instance.
         */
        private final X509TrustManager defaultTrustManager = findDefaultTrustManager();

        /**
         * Returns the first X509 trust manager that the default factory builds from the default
         * key store; null when none is found or the lookup throws.
         */
        private static X509TrustManager findDefaultTrustManager() {
            try {
                final TrustManagerFactory factory =
                        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (TrustManager trustManager : factory.getTrustManagers()) {
                    if (trustManager instanceof X509TrustManager) {
                        return (X509TrustManager) trustManager;
                    }
                }
            } catch (GeneralSecurityException e) {
                BaseLog.e(e);
            }
            return null;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // With no default trust manager, every check throws, so the TLS handshake fails
            // instead of accepting the chain.
            if (null == defaultTrustManager) {
                throw new CertificateException("No default trust manager available.");
            }
            defaultTrustManager.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (null == defaultTrustManager) {
                throw new CertificateException("No default trust manager available.");
            }
            defaultTrustManager.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // An empty array, never null, when there is no default trust manager.
            return null == defaultTrustManager ? new X509Certificate[0] : defaultTrustManager.getAcceptedIssuers();
        }
    }
}
