/*
 * Lets a screen load, register and unregister a channel's notice and observe notice events.
 */
package com.dorvitro.messenger.ui.channel;

import androidx.lifecycle.LiveData;

public interface NoticeContract {

    void loadNotice();

    void registerNotice(String messageUrl);
    void unregisterNotice();

    LiveData<NoticeEvent> getNoticeEvents();
}
