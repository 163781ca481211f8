/*
 * Holds the settings screen's state as LiveData fields that the UI observes, filled from the
 * current setting preference, the login repository, the service repository and the member
 * repository. The constructor registers a local broadcast receiver, loads the settings, and
 * subscribes to preference streams, member events and the messenger service flag. Most Rx
 * subscriptions go into one CompositeDisposable, which onCleared clears before it unregisters the
 * receiver. The setter methods log an analytics event, send the change through SettingActions, and
 * write the matching LiveData only after the call completes. Failures reach the error LiveData
 * only when they are DMException. syncSettings shows local values at once, then loads them again
 * after the clear call ends, whether it succeeds or fails.
 */
package com.dorvitro.messenger.ui.main.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.account.ServiceRepository;
import com.dorvitro.entity.DorvitroService;
import com.dorvitro.entity.LoginType;
import com.dorvitro.messenger.AnalyticsHolder;
import com.dorvitro.messenger.DMApplication;
import com.dorvitro.messenger.analytics.EventSetting;
import com.dorvitro.messenger.data.error.DMException;
import com.dorvitro.messenger.domain.MemberEvent;
import com.dorvitro.messenger.domain.MemberRepository;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.entity.NotificationType;
import com.dorvitro.messenger.network.PreferenceProvider;
import com.dorvitro.messenger.network.SettingPreference;
import com.dorvitro.messenger.push.registration.PushRegistrar;
import com.dorvitro.messenger.util.config.NetworkUtil2;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;

import java.util.HashSet;
import java.util.Set;

public class SettingViewModel extends ViewModel {

    /**
     * These fields are written with setValue, which must run on the main thread, so every Rx chain
     * below switches to AndroidSchedulers.mainThread() before it writes.
     */
    private final MutableLiveData<Boolean> notificationEnabled = new MutableLiveData<>();
    private final MutableLiveData<NotificationType> notificationType = new MutableLiveData<>();
    private final MutableLiveData<Boolean> voipNotificationEnabled = new MutableLiveData<>();
    private final MutableLiveData<Boolean> mentionPreviewEnabled = new MutableLiveData<>();
    private final MutableLiveData<Boolean> messagePreviewEnabled = new MutableLiveData<>();
    private final MutableLiveData<String> soundName = new MutableLiveData<>();
    private final MutableLiveData<Boolean> messengerEnabled = new MutableLiveData<>();
    private final MutableLiveData<String> displayName = new MutableLiveData<>();
    private final MutableLiveData<Boolean> pushRegistered = new MutableLiveData<>();
    /**
     * Carries only DMException instances; other throwables passed to onError are logged and never
     * reach the UI.
     */
    private final MutableLiveData<DMException> error = new MutableLiveData<>();
    private final MutableLiveData<String> tenantName = new MutableLiveData<>();
    private final MutableLiveData<Boolean> nonServerLogin = new MutableLiveData<>();
    private final MutableLiveData<Member> member = new MutableLiveData<>();
    /**
     * Null means the receiver is not registered; the register and unregister methods use it as
     * that flag.
     */
    private ServiceConnectReceiver receiver;

    private final SettingActions settingRepository;
    private final MemberRepository memberRepository;
    private final LoginRepository accountManager;
    private final ServiceRepository dorvitroService;

    /**
     * Cancelled in onCleared. The chains in syncSettings and setNewsEnabled are not added here, so
     * clearing does not stop them.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    SettingViewModel(SettingActions settingRepository,
                     LoginRepository accountManager,
                     ServiceRepository dorvitroService,
                     MemberRepository memberRepository) {
        this.settingRepository = settingRepository;
        this.memberRepository = memberRepository;
        this.accountManager = accountManager;
        this.dorvitroService = dorvitroService;

        // Registering here means every later service-connect broadcast reruns syncSettings until
        // the model is cleared.
        registerServiceConnectReceiver();
        syncSettings();

        // Pushes each emitted value into notificationEnabled as the preference changes; stream
        // errors are only logged.
        disposables.add(PreferenceProvider
                .getCurrentSettingPreference()
                .observeStreamEnable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(notificationEnabled::setValue, BaseLog::w));

        disposables.add(PreferenceProvider
                .getCurrentSettingPreference()
                .observeSelectedSoundName()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(displayName::setValue, BaseLog::w));

        disposables.add(PreferenceProvider
                .getCurrentSettingPreference()
                .observeLanguageName()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(soundName::setValue, BaseLog::w));

        // Set once and never refreshed. Any last login type other than SERVER gives true,
        // including null, because SERVER.equals(null) is false.
        nonServerLogin.setValue(!LoginType.SERVER.equals(accountManager.getLastLoginType()));

        observeMemberEvent();
        observeMessengerService();
    }

    /**
     * There is no subscribeOn, so the work runs on whatever thread the repository's stream emits
     * on; only delivery moves to the main thread.
     */
    private void observeMessengerService() {
        disposables.add(dorvitroService.isServiceEnabled(DorvitroService.MESSENGER)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(messengerEnabled::setValue, BaseLog::w));
    }

    /**
     * observeOn comes before filter, so isMyMember and the map also run on the main thread; only
     * events for the logged-in member reach the member LiveData.
     */
    private void observeMemberEvent() {
        disposables.add(memberRepository.getMemberEvent()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(this::isMyMember)
                .map(MemberEvent::getMember)
                .subscribe(
                        member::setValue,
                        BaseLog::w
                ));
    }

    /**
     * Matches the logged-in member id against the id of the member inside the event.
     */
    private boolean isMyMember(MemberEvent memberEvent) {
        return accountManager.getMemberId().equals(memberEvent.getMember().getId());
    }

    public LiveData<Boolean> getNotificationEnabled() {
        return notificationEnabled;
    }

    public LiveData<NotificationType> getNotificationType() {
        return notificationType;
    }

    public LiveData<Boolean> getNonServerLogin() {
        return nonServerLogin;
    }

    public LiveData<Boolean> getVoipNotificationEnabled() {
        return voipNotificationEnabled;
    }

    public LiveData<String> getTenantName() {
        return tenantName;
    }

    /**
     * Returns the mutable type, so callers can write these values directly and bypass the setter
     * methods.
     */
    public MutableLiveData<Boolean> getMentionPreviewEnabled() {
        return mentionPreviewEnabled;
    }

    public MutableLiveData<Boolean> getMessagePreviewEnabled() {
        return messagePreviewEnabled;
    }

    public MutableLiveData<String> getSoundName() {
        return soundName;
    }

    public LiveData<Boolean> getMessengerEnabled() {
        return messengerEnabled;
    }

    public MutableLiveData<String> getDisplayName() {
        return displayName;
    }

    public MutableLiveData<Boolean> getPushRegistered() {
        return pushRegistered;
    }

    public MutableLiveData<DMException> getError() {
        return error;
    }

    public MutableLiveData<Member> getMember() {
        return member;
    }

    /**
     * Reacts only to "action_service_connect_success", the one action in the filter used at
     * registration, by reloading settings.
     */
    private class ServiceConnectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_service_connect_success".equals(intent.getAction())) {
                syncSettings();
            }
        }

    }

    /**
     * Does nothing if already registered. It uses the application context, so the registration
     * holds no Activity. It stays active until unregisterServiceConnectReceiver is called.
     */
    public void registerServiceConnectReceiver() {
        if (receiver == null) {
            receiver = new ServiceConnectReceiver();

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_service_connect_success");

            LocalBroadcastManager.getInstance(DMApplication.instance.getApplicationContext()).registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * Does nothing when not registered. Clearing the field lets registerServiceConnectReceiver
     * register again later.
     */
    public void unregisterServiceConnectReceiver() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(DMApplication.instance.getApplicationContext()).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * With no SettingActions nothing is loaded at all, not even the local preference values.
     */
    public void syncSettings() {
        if (settingRepository == null)
            return;

        // Fills the LiveData from local values first, so the screen has data while clearSettings
        // is running.
        loadSettings();

        // doOnTerminate runs after completion or error and, placed after observeOn, reloads on the
        // main thread. onErrorComplete turns the logged error into completion, so the bare
        // subscribe() gets no error it cannot handle.
        settingRepository.clearSettings()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(this::loadSettings)
                .doOnError(SettingViewModel::logSyncError)
                .onErrorComplete()
                .subscribe();
    }

    private static void logSyncError(Throwable throwable) {
        BaseLog.w("SettingViewModel.requestSettingSync fail", throwable);
    }

    /**
     * Reads every value synchronously from the current preference object; the tenant name comes
     * from the login repository instead.
     */
    private void loadSettings() {
        SettingPreference preference = PreferenceProvider.getCurrentSettingPreference();
        notificationEnabled.setValue(preference.isStreamEnable());
        notificationType.setValue(preference.getPushType());
        voipNotificationEnabled.setValue(preference.isVoip());
        mentionPreviewEnabled.setValue(preference.isSendWithEnterKey());
        messagePreviewEnabled.setValue(preference.isVibrateEnabled());
        soundName.setValue(preference.getLanguageName(preference.getLang()));
        displayName.setValue(preference.getSelectedSoundName());

        tenantName.setValue(accountManager.getTenantName());
    }

    /**
     * Builds a one-element id set. When forceMemberFetch is true, it reads the member
     * synchronously from the repository on the caller's thread. When it is false, it runs
     * fetchMember on the io scheduler and picks the result in resolveMember.
     */
    public void refreshMember(boolean forceMemberFetch) {
        String myMemberId = accountManager.getMemberId();

        Set<String> memberIds = new HashSet<>();
        memberIds.add(myMemberId);

        if (forceMemberFetch) {
            member.setValue(memberRepository.getMember(myMemberId));
        } else {
            // flatMap comes before observeOn, so the local fallback read in resolveMember also
            // runs on the io thread.
            disposables.add(memberRepository
                    .fetchMember(memberIds)
                    .subscribeOn(Schedulers.io())
                    .flatMap(memberIdSet -> resolveMember(myMemberId, memberIdSet))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(member::setValue, throwable -> BaseLog.w(throwable)));
        }
    }

    // Falls back to the locally stored member when the fetch returned nothing.
    private SingleSource<Member> resolveMember(String myMemberId, Set<Member> memberIds) {
        // An empty result falls back to the locally stored member. Otherwise the set's iterator
        // gives an element, and with only one id requested this is normally that member.
        if (memberIds.isEmpty()) {
            return Single.just(memberRepository.getMember(myMemberId));
        } else {
            return Single.just(memberIds.iterator().next());
        }
    }

    /**
     * Returns silently without SettingActions; the update chain is not tracked by disposables, and
     * errors reach onError and then complete.
     */
    public void setNewsEnabled(boolean enabled) {
        if (settingRepository == null)
            return;
        AnalyticsHolder.logEvent(enabled ? EventSetting.SettingEnableDorvitroNews : EventSetting.SettingDisableDorvitroNews);
        settingRepository.updateAlarm(enabled)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(this::onError)
                .onErrorComplete()
                .subscribe();
    }


    /**
     * Each of the three listed types logs its own analytics event. The flags then map LOUD to
     * (push true, mentioned false), MENTIONED to (true, true) and NEVER to (false, false).
     */
    public void setNotificationType(NotificationType notificationType) {
        switch (notificationType) {
            case LOUD:
                AnalyticsHolder.logEvent(EventSetting.SettingNotificationOn);
                break;
            case MENTIONED:
                AnalyticsHolder.logEvent(EventSetting.SettingNotificationMentionOnly);
                break;
            case NEVER:
                AnalyticsHolder.logEvent(EventSetting.SettingNotificationOff);
                break;
        }
        boolean pushFlag = notificationType != NotificationType.NEVER;
        boolean mentionedFlag = notificationType == NotificationType.MENTIONED;

        // The LiveData changes only in the success callback, so a failed update leaves the
        // previous type on screen and reports through onError.
        disposables.add(settingRepository.updateSettings(pushFlag, mentionedFlag)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> updateNotificationType(notificationType),
                        this::onError));
    }

    private void updateNotificationType(NotificationType notificationType) {
        this.notificationType.setValue(notificationType);
    }

    /**
     * Returns without logging or updating when SettingActions is absent. On success the LiveData
     * takes the requested value; on failure it keeps the old one.
     */
    public void setVoipNotificationEnabled(boolean enabled) {
        if (settingRepository == null)
            return;
        AnalyticsHolder.logEvent(enabled ? EventSetting.SettingVoipNotificationOn : EventSetting.SettingVoipNotificationOff);
        disposables.add(settingRepository.updatePreview(enabled)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> updateVoipNotification(enabled),
                        this::onError));
    }

    private void updateVoipNotification(boolean enabled) {
        voipNotificationEnabled.setValue(enabled);
    }

    /**
     * The session key is read before the chain starts. logout runs only after
     * refreshPushRegistration completes, and pushRegistered becomes true only when both succeed.
     */
    public void registerPush(Context context) {
        LoginType loginType = accountManager.getLoginType();

        String sessionKey = accountManager.getSession().getKeyValue();
        disposables.add(PushRegistrar.refreshPushRegistration(context,
                accountManager.getTenantId(),
                accountManager.getMemberId(),
                loginType,
                sessionKey,
                true)
                .andThen(accountManager.logout())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPushRegistered,
                        this::handlePushError));
    }

    private void onPushRegistered() {
        pushRegistered.setValue(true);
    }

    /**
     * Maps failures to error codes: network exceptions become DMException -5, a DMException passes
     * through unchanged, and anything else becomes DMException -2. In each case the original
     * message is kept.
     */
    private void handlePushError(Throwable throwable) {
        if (NetworkUtil2.isNetworkException(throwable)) {
            onError(new DMException(-5, throwable.getMessage()));
        } else if (throwable instanceof DMException) {
            onError(throwable);
        } else {
            onError(new DMException(-2, throwable.getMessage()));
        }
    }


    /**
     * Writes the preference synchronously and then the LiveData; no repository call is involved,
     * so nothing can fail here.
     */
    public void setMentionPreviewEnabled(boolean enabled) {
        PreferenceProvider.getCurrentSettingPreference().setSendWithEnterKey(enabled);
        mentionPreviewEnabled.setValue(enabled);
    }

    public void setMessagePreviewEnabled(boolean enabled) {
        PreferenceProvider.getCurrentSettingPreference().setVibrateEnabled(enabled);
        messagePreviewEnabled.setValue(enabled);
    }

    /**
     * Every throwable is logged; only a DMException is also published to the UI.
     */
    private void onError(Throwable t) {
        if (t instanceof DMException) {
            error.setValue((DMException) t);
        }
        BaseLog.w(t);
    }

    /**
     * Clearing the subscriptions stops LiveData writes after the model ends. Unregistering stops
     * broadcasts from calling syncSettings on a cleared model.
     */
    @Override
    protected void onCleared() {
        if (disposables != null) {
            disposables.clear();
        }
        unregisterServiceConnectReceiver();
    }

    /**
     * Holds the four dependencies so the ViewModelProvider can build the model. create ignores
     * modelClass and returns a SettingViewModel through an unchecked cast.
     */
    static class SettingViewModelFactory implements ViewModelProvider.Factory {

        private final SettingActions settingRepository;
        private final LoginRepository accountManager;
        private final ServiceRepository dorvitroService;
        private final MemberRepository memberRepository;

        public SettingViewModelFactory(SettingActions settingRepository,
                                       LoginRepository accountManager,
                                       ServiceRepository dorvitroService,
                                       MemberRepository memberRepository) {
            this.settingRepository = settingRepository;
            this.accountManager = accountManager;
            this.dorvitroService = dorvitroService;
            this.memberRepository = memberRepository;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new SettingViewModel(settingRepository, accountManager, dorvitroService, memberRepository);
        }
    }

}
