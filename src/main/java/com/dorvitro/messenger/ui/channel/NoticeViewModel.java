/*
 * Keeps a channel's notice LiveData current from three sources: the repository's notice stream,
 * explicit load, register and unregister calls, and the channel's message events. Message events
 * are matched against the notice held in noticeData. Deleting that message posts UNREGISTERED, and
 * editing it copies the new text into the notice. Each result moves to the main thread before
 * postEvent, and all subscriptions share one CompositeDisposable that onCleared clears.
 */
package com.dorvitro.messenger.ui.channel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.dorvitro.messenger.data.error.DMException;
import com.dorvitro.messenger.domain.MessageEvent;
import com.dorvitro.messenger.domain.MessageEventType;
import com.dorvitro.messenger.domain.NoticeRepository;
import com.dorvitro.messenger.entity.Notice;
import com.dorvitro.messenger.util.config.NetworkUtil2;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class NoticeViewModel extends ViewModel implements NoticeContract {

    private final NoticeRepository noticeRepository;
    private final MutableLiveData<DMException> errorData = new MutableLiveData<>();
    private final MutableLiveData<NoticeEvent> noticeData = new MutableLiveData<>();

    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Must be non-null, because isCurrentChannel and isNoticeMessage call equals on it.
     */
    private final String channelId;

    NoticeViewModel(NoticeRepository noticeRepository,
                    Observable<MessageEvent> messageEvent,
                    String channelId) {
        this.noticeRepository = noticeRepository;
        this.channelId = channelId;
        // Both subscriptions start in the constructor, so events arrive even before any loadNotice
        // call.
        observeNotice();
        observeMessages(messageEvent);
    }

    private void observeNotice() {
        // Errors on this stream are only logged and never reach onError or errorData; an error
        // also ends this subscription.
        Disposable d = noticeRepository.getNotice()
                .filter(this::isCurrentChannel)
                .map(this::toNoticeEvent)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::postEvent, BaseLog::w);
        disposables.add(d);
    }

    private boolean isCurrentChannel(Notice notice) {
        return channelId.equals(notice.getChannelId());
    }

    private void observeMessages(Observable<MessageEvent> messageEvent) {
        // The filter reads noticeData as each event arrives, so events can match only once a
        // notice with a message id has been posted.
        Observable<MessageEvent> shared = messageEvent.filter(this::isNoticeMessage);
        Observable<MessageEvent> deleted = shared.filter(NoticeViewModel::isDeletedEvent);
        Observable<MessageEvent> updated = shared.filter(NoticeViewModel::isUpdatedEvent);

        disposables.add(deleted
                .map(NoticeViewModel::unregisteredEvent)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::postEvent, this::onError));

        // updateNoticeText changes the held Notice in place. If any step throws, onErrorReturnItem
        // posts UNREGISTERED and then completes the stream, so later edits are not observed.
        disposables.add(updated
                .map(this::updateNoticeText)
                .map(NoticeEvent.REGISTERED::setNotice)
                .onErrorReturnItem(NoticeEvent.UNREGISTERED)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::postEvent, this::onError));
    }

    private static boolean isDeletedEvent(MessageEvent e) {
        return e.getType() == MessageEventType.Deleted;
    }

    private static boolean isUpdatedEvent(MessageEvent e) {
        return e.getType() == MessageEventType.Updated;
    }

    private static NoticeEvent unregisteredEvent(MessageEvent e) {
        return NoticeEvent.UNREGISTERED;
    }

    private NoticeEvent toNoticeEvent(Notice notice) {
        // Example: a notice for this channel whose messageId is null maps to UNREGISTERED with a
        // null notice, the same as having no notice.
        if (notice == null || notice.getMessageId() == null) {
            return NoticeEvent.UNREGISTERED.setNotice(null);
        } else {
            return NoticeEvent.REGISTERED.setNotice(notice);
        }
    }

    // True when the event concerns the message currently registered as this channel's notice
    private boolean isNoticeMessage(MessageEvent messageEvent) {
        NoticeEvent current = noticeData.getValue();
        if (current == null || current.getNotice() == null) {
            return false;
        }
        if (current.getNotice().getMessageId() == null) {
            return false;
        }
        if (messageEvent.getMessage() == null) {
            return false;
        }

        // A message from another channel never matches, even when its id equals the notice's
        // message id.
        if(!channelId.equals(messageEvent.getMessage().getChannelId())) {
            return false;
        }

        return current.getNotice().getMessageId().equals(messageEvent.getMessage().getId());
    }

    private Notice updateNoticeText(MessageEvent e) {
        NoticeEvent current = noticeData.getValue();
        // This runs only after isNoticeMessage passed, so current and its notice were non-null
        // when the event was filtered.
        Notice notice = current.getNotice();
        notice.setText(e.getMessage().getText());
        return notice;
    }

    @Override
    protected void onCleared() {
        disposables.clear();
    }

    @Override
    public LiveData<NoticeEvent> getNoticeEvents() {
        return noticeData;
    }

    @Override
    public void loadNotice() {
        Disposable d = noticeRepository.getCurrentNotice(channelId)
                .map(this::toNoticeEvent)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::postEvent, this::onError);
        disposables.add(d);
    }

    @Override
    public void registerNotice(String msgId) {
        // On success this reloads the notice rather than posting directly; loadNotice moves to the
        // main thread itself.
        Disposable d = noticeRepository.registerNotice(channelId, msgId)
                .subscribe(this::loadNotice, this::onError);
        disposables.add(d);
    }

    @Override
    public void unregisterNotice() {
        Disposable d = noticeRepository.unregisterNotice(channelId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onUnregistered, this::onError);
        disposables.add(d);
    }

    private void onUnregistered() {
        postEvent(NoticeEvent.UNREGISTERED);
    }

    private void postEvent(NoticeEvent e) {
        // setValue must run on the main thread, which is why each caller's stream applies
        // observeOn(mainThread) first.
        noticeData.setValue(e);
    }

    private void onError(Throwable e) {
        if (e instanceof DMException) {
            // The exception is wrapped in an Observable only to hop to the main thread for
            // setValue; network failures are logged at info level, and all other errors as
            // warnings.
            Observable.just(((DMException) e))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(errorData::setValue, BaseLog::w);
        } else if (NetworkUtil2.isNetworkException(e)) {
            BaseLog.i(e.getMessage());
        } else {
            BaseLog.w(e);
        }
    }

    static class NoticeViewModelFactory extends ViewModelProvider.NewInstanceFactory {
        private final NoticeRepository noticeRepository;
        private final Observable<MessageEvent> messageEvents;
        private final String channelId;

        NoticeViewModelFactory(NoticeRepository noticeRepository,
                               Observable<MessageEvent> messageEvents,
                               String channelId) {
            this.noticeRepository = noticeRepository;
            this.messageEvents = messageEvents;
            this.channelId = channelId;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // Ignores modelClass and always builds a NoticeViewModel, so the cast is unchecked and
            // the factory suits only this class.
            return (T) new NoticeViewModel(noticeRepository, messageEvents, channelId);
        }
    }
}
