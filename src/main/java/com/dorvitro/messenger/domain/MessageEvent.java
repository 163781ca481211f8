/*
 * Pairs a Message with a MessageEventType, both set only by the constructor. MessageRepository
 * streams these from getMessageEvent and also accepts them through event.
 */
package com.dorvitro.messenger.domain;

import com.dorvitro.messenger.entity.message.Message;

public class MessageEvent {

  @Override
  public String toString() {
    return "MessageEvent(message=" + this.getMessage() + ", type=" + this.getType()
        + ")";
  }

  private Message message;
  private MessageEventType type;

  public Message getMessage() {
    return this.message;
  }

  public MessageEventType getType() {
    return this.type;
  }

  public MessageEvent(Message message, MessageEventType type) {
    this.message = message;
    this.type = type;
  }
}
