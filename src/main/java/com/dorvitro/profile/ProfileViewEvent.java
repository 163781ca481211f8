package com.dorvitro.profile;

import com.dorvitro.entity.Member;

/**
 * An action taken on the profile screen. The member it concerns is set on the constant before the
 * event is emitted (null for ACTION_CLOSE).
 */
public enum ProfileViewEvent {
    ACTION_TEL,
    ACTION_CELLPHONE,
    ACTION_EMAIL,
    ACTION_VOIP,
    ACTION_CREATE_DIRECT_CHANNEL,
    ACTION_NEW_TASK,
    ACTION_NEW_SCHEDULE,
    ACTION_CLOSE;

    private Member member;

    public Member getMember() {
        return member;
    }

    public void setMember(Member member) {
        this.member = member;
    }
}
