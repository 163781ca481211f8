/*
 * Tags which kind of selection a filter screen returned and carries its id or mention type. Each
 * constant is one shared instance, so a setter changes state seen by every holder and leaves the
 * other two fields as they were.
 */
package com.dorvitro.messenger.ui.filter;

public enum FilterResult {
  CHANNEL,
  MEMBER,
  MENTION;

  private String channelId;
  private String memberId;
  private String mentionType;

  public String getChannelId() {
    return channelId;
  }

  public String getMemberId() {
    return memberId;
  }

  public String getMentionType() {
    return mentionType;
  }

  public FilterResult setChannelId(String channelId) {
    this.channelId = channelId;
    return this;
  }

  public FilterResult setMemberId(String memberId) {
    this.memberId = memberId;
    return this;
  }

  public FilterResult setMentionType(String mentionType) {
    this.mentionType = mentionType;
    return this;
  }
}
