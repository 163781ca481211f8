/*
 * Two event constants, each able to carry a Notice. Enum constants are single shared instances, so
 * setNotice overwrites the notice seen by every holder of that constant, then returns the constant
 * for chaining.
 */
package com.dorvitro.messenger.ui.channel;

import com.dorvitro.messenger.entity.Notice;

public enum NoticeEvent {
    REGISTERED,
    UNREGISTERED,
    ;

    private Notice notice;

    public Notice getNotice() {
        return notice;
    }

    public NoticeEvent setNotice(Notice notice) {
        this.notice = notice;
        return this;
    }
}
