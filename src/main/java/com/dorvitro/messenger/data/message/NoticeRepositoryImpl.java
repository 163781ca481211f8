/*
 * Serves channel notices: a live stream relayed from NoticeStream, plus request methods that go to
 * the message remote data source. The constructor subscribes to the stream once on io and forwards
 * each notice into a PublishSubject, so getNotice subscribers only see notices emitted after they
 * subscribe. A stream error is logged and ends the relay without completing the subject, so
 * subscribers simply stop receiving.
 */
package com.dorvitro.messenger.data.message;

import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.domain.NoticeRepository;
import com.dorvitro.messenger.domain.NoticeStream;
import com.dorvitro.messenger.entity.Notice;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

public class NoticeRepositoryImpl implements NoticeRepository {

    private final PublishSubject<Notice> noticePublishSubject;

    public NoticeRepositoryImpl(NoticeStream noticeStream) {
        this.noticePublishSubject = PublishSubject.create();

        noticeStream.getNotice()
                .subscribeOn(Schedulers.io())
                .subscribe(noticePublishSubject::onNext, BaseLog::w);
    }

    @Override
    public Observable<Notice> getNotice() {
        // hide stops callers from casting back to the subject and pushing notices themselves.
        return noticePublishSubject.hide();
    }

    @Override
    public Completable registerNotice(String tenantCode, String channelId) {
        return getMessageApi().registerNotice(tenantCode, channelId);
    }

    @Override
    public Single<Notice> getCurrentNotice(String channelId) {
        // The channel id is passed to Mapper because the response is converted together with it.
        return getMessageApi().getCurrentNotice(channelId)
                .map(currentNotice -> Mapper.convert(channelId, currentNotice));
    }

    @Override
    public Completable unregisterNotice(String channelId) {
        return getMessageApi().unregisterNotice(channelId);
    }

    private MessageRemoteDataSource getMessageApi() {
        return DataComponent.getMessageApi();
    }

}
