/*
 * Contract for a registry of sockets keyed by session and built through a supplied factory.
 * Sockets are generated from a tenant item and token, then looked up, listed or removed. Three
 * streams report connection changes, status log lines and the tenant that became unauthorized.
 */
package com.dorvitro.messenger.data.websocket.interfaces;

import com.dorvitro.entity.MultiTenantItem;

import io.reactivex.Observable;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

public interface WebSocketPool {
  void setWebSocketFactory(WebSocketFactory webSocketFactory);
  boolean hasWebSocket(String session);
  WebSocket getWebSocket(String session);
  List<WebSocket> getWebSockets();
  WebSocket generateWebSocket(MultiTenantItem tenantItem, String token);
  void removeWebSocket(String token);

  Observable<ConnectionEvent> getConnectionEvent();

  Observable<String> getWebSocketStatusEvent();
  Observable<MultiTenantItem> getWebSocketUnauthorizedEvent();

  /**
   * Lombok gives it a constructor taking session then isConnected, along with value equality over
   * both fields.
   */
  @RequiredArgsConstructor
  @ToString
  @EqualsAndHashCode
  class ConnectionEvent {
    public final String session;
    public final boolean isConnected;
  }
}
