/*
 * Contract for creating WebSocket instances and accepting a WebSocketListener.
 */
package com.dorvitro.messenger.data.websocket.interfaces;

public interface WebSocketFactory {
  void setListener(WebSocketListener webSocketListener);
  WebSocket create();
}
