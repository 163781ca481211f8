/*
 * Pairs a Channel with a ChannelEventType. Both fields are set only by the constructor and read
 * through getters, and ChannelRepository.getChannelEvent streams these.
 */
package com.dorvitro.messenger.domain;

import com.dorvitro.messenger.entity.Channel;

public class ChannelEvent {

  @Override
  public String toString() {
    return "ChannelEvent(channel=" + this.getChannel() + ", type=" + this.getType() + ")";
  }

  private Channel channel;
  private ChannelEventType type;

  public Channel getChannel() {
    return this.channel;
  }

  public ChannelEventType getType() {
    return this.type;
  }

  public ChannelEvent(Channel channel, ChannelEventType type) {
    this.channel = channel;
    this.type = type;
  }
}
