package com.dorvitro.messenger.domain;

import com.dorvitro.messenger.entity.Notice;

import io.reactivex.q;
import io.reactivex.z;

/**
 * getCurrentNotice is per channel, while getNotice takes no channel argument.
 */
public interface NoticeRepository {

  z<Notice> getCurrentNotice(String channelId);

  q<Notice> getNotice();

  io.reactivex.a_2 registerNotice(String channelId, String title);

  io.reactivex.a_2 unregisterNotice(String channelId);
}
