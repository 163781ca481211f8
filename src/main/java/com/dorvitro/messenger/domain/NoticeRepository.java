/*
 * Reads, streams, registers and unregisters channel notices. Its getNotice matches NoticeStream's
 * signature, though it does not extend that interface.
 */
package com.dorvitro.messenger.domain;

import com.dorvitro.messenger.entity.Notice;

import io.reactivex.Observable;
import io.reactivex.Single;

public interface NoticeRepository {

  Single<Notice> getCurrentNotice(String channelId);

  Observable<Notice> getNotice();

  io.reactivex.Completable registerNotice(String channelId, String title);

  io.reactivex.Completable unregisterNotice(String channelId);
}
