/*
 * Exposes only getNotice, as also declared by NoticeRepository.
 */
package com.dorvitro.messenger.domain;

import com.dorvitro.messenger.entity.Notice;

import io.reactivex.Observable;

public interface NoticeStream {
  Observable<Notice> getNotice();
}
