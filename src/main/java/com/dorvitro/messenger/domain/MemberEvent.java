/*
 * Pairs a Member with a MemberEventType, both set only by the constructor.
 * MemberRepository.getMemberEvent streams these, and toString prints both fields.
 */
package com.dorvitro.messenger.domain;

import com.dorvitro.messenger.entity.Member;

public class MemberEvent {

  @Override
  public String toString() {
    return "MemberEvent(member=" + this.getMember() + ", type=" + this.getType() + ")";
  }

  private Member member;
  private MemberEventType type;

  public Member getMember() {
    return this.member;
  }

  public MemberEventType getType() {
    return this.type;
  }

  public MemberEvent(Member member, MemberEventType type) {
    this.member = member;
    this.type = type;
  }
}
