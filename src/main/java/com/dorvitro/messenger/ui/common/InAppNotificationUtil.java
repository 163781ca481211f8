/*
 * Process-wide singleton that publishes in-app notifications for every stored tenant while the app
 * is in the foreground. initialize registers the instance with the process lifecycle: ON_START
 * subscribes to each tenant's notification messages and ON_STOP disposes that subscription, while
 * invalidate restarts it. Each message passes the preference, system-type, sender, channel-alarm
 * and mention checks before reaching a shared SingleLiveEvent on the main thread. Activities call
 * observeNotifications to show each event as a dialog fragment.
 */
package com.dorvitro.messenger.ui.common;

import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.dorvitro.entity.MultiTenantItem;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.data.InAppNotification;
import com.dorvitro.messenger.domain.ChannelRepository;
import com.dorvitro.messenger.domain.MessageRepository;
import com.dorvitro.messenger.entity.Channel;
import com.dorvitro.messenger.entity.ChannelType;
import com.dorvitro.messenger.entity.NotificationType;
import com.dorvitro.messenger.entity.message.Message;
import com.dorvitro.messenger.entity.message.MessageType;
import com.dorvitro.messenger.multitenant.MultiTenantItemManager;
import com.dorvitro.messenger.network.PreferenceProvider;
import com.dorvitro.messenger.ui.SingleLiveEvent;
import com.dorvitro.messenger.util.markdown.MentionSpanner;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

final public class InAppNotificationUtil implements LifecycleObserver {
    private MultiTenantItemManager tenantUseCase;
    /**
     * Static, so every observing activity shares one stream of events.
     */
    private static SingleLiveEvent<InAppNotification> notificationLiveData = new SingleLiveEvent<>();
    private Disposable backgroundDisposable;
    private static InAppNotificationUtil instance;

    private InAppNotificationUtil(MultiTenantItemManager tenantUseCase) {
        this.tenantUseCase = tenantUseCase;
    }

    public static void initialize(MultiTenantItemManager tenantUseCase) {
        instance = new InAppNotificationUtil(tenantUseCase);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(instance);
    }

    public static void invalidate() {
        if (instance != null) {
            instance.onBackground();
            // Restarts only when the process is at least STARTED; a call made in the background
            // leaves the stream stopped until the next ON_START.
            if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                instance.onForeground();
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onForeground() {
        // Streams every tenant item, merges each tenant's notification messages, keeps those with
        // notifications enabled and delivers them to the LiveData on the main thread; errors are
        // logged as warnings.
        this.backgroundDisposable = tenantUseCase.getItems()
                .flatMapObservable(Observable::fromIterable)
                .flatMap(InAppNotificationUtil::loadNotifications)
                .filter(InAppNotification::isNotiEnabled)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(notificationLiveData::setValue, BaseLog::w);
    }

    private static ObservableSource<InAppNotification> loadNotifications(MultiTenantItem entry) {
        MessageRepository messageRepository = DataComponent.getMessageRepository(entry);
        ChannelRepository channelRepository = DataComponent.getChannelRepository(entry);
        return messageRepository.getInAppNotification()
                .flatMap(message -> filterNotification(channelRepository, entry, message));
    }

    private static ObservableSource<InAppNotification> filterNotification(ChannelRepository channelRepository, MultiTenantItem entry, Message message) {
        // Blocks the emitting thread for the channel lookup before deciding.
        Channel channel = channelRepository.getChannel(message.getChannelId()).blockingGet();
        if (shouldNotify(channel, message, entry.getMemberId(), entry.getSession().getKeyValue())) {
            return Observable.just(new InAppNotification(message, channel, entry));
        }
        return Observable.empty();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onBackground() {
        if (this.backgroundDisposable != null && !this.backgroundDisposable.isDisposed()) {
            this.backgroundDisposable.dispose();
        }
        // Reset so a repeated ON_STOP does nothing and the next ON_START starts fresh.
        this.backgroundDisposable = null;
    }

    private static boolean shouldNotify(Channel channel, Message message, String memberId, String sessionKey) {
        // The push type is read per session key, so each tenant uses its own preference.
        NotificationType notificationType = PreferenceProvider.getSettingPreference(sessionKey).getPushType();

        if (notificationType.equals(NotificationType.NEVER)) {
            return false;
        }

        if (message.getType() == MessageType.SYSTEM) {
            return false;
        }

        if (message.getSenderId().equals(memberId)) {
            return false;
        }

        if (channel == null || channel.isAlarmOff()) {
            return false;
        }

        // In MENTIONED mode only direct channels notify unconditionally; for example a group
        // message notifies only when its text mentions this member.
        if (notificationType.equals(NotificationType.MENTIONED) && !ChannelType.DIRECT.equals(channel.getType())) {
            return MentionSpanner.containsMention(message.getText(), memberId);
        }

        return true;
    }

    public static void observeNotifications(AppCompatActivity activity) {
        // isDestroyed exists only from API 17, so older devices skip that check.
        if (activity != null &&! activity.isFinishing()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed())) {
            // Bound to the activity lifecycle, so showing stops when the activity is destroyed.
            notificationLiveData.observe(activity, notification -> showInAppNotification(activity, notification));
        }
    }

    private static void showInAppNotification(AppCompatActivity activity, InAppNotification notification) {
        InAppNotificationDialogFragment.newInstance(notification).showInActivity(activity);
    }

}
