/*
 * Defines the per-session socket contract that WebSocketImpl implements. A nested ActionInterface
 * covers the raw transport (connect, send, close, try count, pending queue), alongside session and
 * URL accessors and connection and status streams. It also supplies a URL builder from login data
 * and WebSocketStatus, the event value the transport emits.
 */
package com.dorvitro.messenger.data.websocket.interfaces;

import com.dorvitro.entity.LoginInfo;

import io.reactivex.Observable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.ToString;

public interface WebSocket {
  interface ActionInterface {
    boolean connect(String url, String token);
    boolean send(String message);
    boolean disconnect(int code, String reason);
    boolean isConnected();
    void cancel();
    Observable<WebSocketStatus> getStatus();
    int getCurrentTryCount();

    /**
     * @return websocket 송신하고자 하는 message queu size
     */
    long queueSize();
  }

  void setListener(WebSocketListener webSocketListener);
  ActionInterface getActionInterface();
  MemberSubscriberInterface getMemberSubscriber();
  void setWebSocketSUrl(String webSocketSUrl);
  String getWebSocketSUrl();
  boolean connect(String token);
  boolean disconnect(int code, String reason);
  boolean isConnected();
  Observable<Boolean> isConnectedStream();
  void setSession(String sessionKeyValue);
  String getSession();

  /**
   * webSocket connected, disconnected 상태 정보를 전달한다.
   * (socket 연결, 종료 요청을 주고 받을때 상태와 상관없이 연결 요청/종료 정보를 전달한다)
   *
   * @return status message
   */
  Observable<String> webSocketStatusObservable();

  /**
   * UnAuthorized 이벤트를 전달한다.
   *
   * @return Boolean
   */
  Observable<Boolean> webSocketUnauthorizedObservable();

  default String makeWebSocketUrl(LoginInfo loginInfo) {
    return "wss://" + loginInfo.tenantDomain
        + "/messenger/ws/" + loginInfo.tenantId + "/" + loginInfo.memberId
        + "?token=" + loginInfo.accessToken;
  }

  /**
   * Lombok generates getters, toString, equals and hashCode over every field, plus a constructor
   * taking only the final status; the other fields are filled through setters after construction.
   */
  @Getter
  @ToString
  @RequiredArgsConstructor
  @EqualsAndHashCode
  class WebSocketStatus {
    /**
     * Matched by the switch in WebSocketImpl; any other value falls to its default branch and is
     * ignored.
     */
    public static final int OPEN = 10000;
    public static final int TAKEN_MESSAGE = 10001;
    public static final int CLOSE = 100002;
    public static final int FAIL = 10003;
    public static final int UNAUTHORIZED = 10004;

    /**
     * Marker annotation kept only in source to tag the status field; it has no members and no
     * runtime effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface StatusDef {
    }

    @StatusDef
    final int status;

    /**
     * WebSocketImpl reads text for TAKEN_MESSAGE, errorCode and errorMessage for CLOSE, and
     * throwable for FAIL.
     */
    @Setter
    String text;
    @Setter
    String errorMessage;
    @Setter
    int errorCode;
    @Setter
    Throwable throwable;
  }
}
