/*
 * Holds a channel id with the Throwable raised for it; MessageRepository.getMeteringErrorEvent
 * emits these.
 */
package com.dorvitro.messenger.domain;

public class MeteringError {
  private String channelId;
  private Throwable throwable;

  public MeteringError(String channelId, Throwable throwable) {
    this.channelId = channelId;
    this.throwable = throwable;
  }

  public String getChannelId() {
    return this.channelId;
  }

  public Throwable getThrowable() {
    return this.throwable;
  }
}
