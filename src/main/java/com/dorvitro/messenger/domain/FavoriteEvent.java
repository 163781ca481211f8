/*
 * Carries int folder and channel positions, set only by the constructor.
 * ChannelRepository.getFavoriteChannelEvent streams these, though addFavoriteChannel takes its
 * index as a String.
 */
package com.dorvitro.messenger.domain;

public class FavoriteEvent {
  private int folderIndex;
  private int channelIndex;

  @Override
  public String toString() {
    return "FavoriteEvent(folderIndex=" + this.getFolderIndex()
        + ", channelIndex=" + this.getChannelIndex() + ")";
  }

  public int getFolderIndex() {
    return this.folderIndex;
  }

  public int getChannelIndex() {
    return this.channelIndex;
  }

  public FavoriteEvent(int folderIndex, int channelIndex) {
    this.folderIndex = folderIndex;
    this.channelIndex = channelIndex;
  }
}
