/*
 * Backs a channel settings screen. The constructor starts one-shot loads of the channel, the
 * member roles, the service flags and the delete policy, and subscribes to the channel and
 * favorite event streams. Every subscription it keeps goes into one CompositeDisposable that
 * onCleared disposes. Results are written on the main thread into MutableLiveData fields that are
 * exposed only as LiveData. User actions call repository operations whose errors all pass through
 * onError, and kick or leave eligibility is computed per call into a fresh LiveData from the
 * member-role map and the current adminUsage value.
 */
package com.dorvitro.messenger.ui.channel.setting;

import android.net.Uri;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.dorvitro.account.ServiceRepository;
import com.dorvitro.entity.DorvitroService;
import com.dorvitro.entity.MessengerSetting;
import com.dorvitro.messenger.AnalyticsHolder;
import com.dorvitro.messenger.analytics.EventChat;
import com.dorvitro.messenger.analytics.EventFavorite;
import com.dorvitro.messenger.data.error.DMException;
import com.dorvitro.messenger.domain.ChannelEvent;
import com.dorvitro.messenger.domain.ChannelRepository;
import com.dorvitro.messenger.domain.FavoriteEvent;
import com.dorvitro.messenger.domain.MemberRepository;
import com.dorvitro.messenger.domain.MessageRepository;
import com.dorvitro.messenger.entity.Channel;
import com.dorvitro.messenger.entity.ChannelMemberRole;
import com.dorvitro.messenger.entity.ChannelType;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.entity.NotificationType;
import com.dorvitro.messenger.network.PreferenceProvider;
import com.dorvitro.messenger.util.common.MediaUtil;
import com.dorvitro.messenger.util.common.StringUtils;
import com.dorvitro.messenger.util.config.NetworkUtil2;
import com.dorvitro.messenger.util.config.HttpClientFactory;
import com.dorvitro.messenger.util.image.GravatarUrl;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * Every field below is written with LiveData.setValue, which must run on the main thread; that is
 * why each repository stream is moved there with observeOn before it touches a field.
 */
public class ChannelSettingViewModel extends ViewModel {
    /**
     * Static, so one subject is shared by every instance of this view model for the life of the
     * process. Only NOTIFICATION_CHANGED events are pushed into it, from applyChannelEvent, and it
     * never completes, so subscribers must dispose their own subscriptions.
     */
    private static final PublishSubject<ChannelEvent> channelEvents = PublishSubject.create();

    /**
     * Holds only DMException errors; onError logs other throwables instead of publishing them
     * here.
     */
    private final MutableLiveData<DMException> error = new MutableLiveData<>();
    private final MutableLiveData<String> subject = new MutableLiveData<>();
    private final MutableLiveData<String> description = new MutableLiveData<>();
    private final MutableLiveData<Boolean> starred = new MutableLiveData<>();
    private final MutableLiveData<Boolean> archived = new MutableLiveData<>();
    private final MutableLiveData<String> language = new MutableLiveData<>();
    private final MutableLiveData<Boolean> translationEnabled = new MutableLiveData<>();
    private final MutableLiveData<Boolean> messengerEnabled = new MutableLiveData<>();
    private final MutableLiveData<NotificationType> notificationType = new MutableLiveData<>();
    private final MutableLiveData<Boolean> tenantFlag = new MutableLiveData<>();
    /**
     * Set to true as soon as the settings subscriptions are registered in observeSettings, before
     * any of them emits.
     */
    private final MutableLiveData<Boolean> loaded = new MutableLiveData<>();
    /**
     * Holds either an image URI string or a hex color string produced by updateThumbnail, so
     * observers must tell the two forms apart.
     */
    private final MutableLiveData<String> thumbnailSource = new MutableLiveData<>();
    private final MutableLiveData<Boolean> canDeleteMessage = new MutableLiveData<>();
    /**
     * Receives -1 from buildSetting for ME-type channels, otherwise the server-provided period.
     */
    private final MutableLiveData<Integer> deletablePeriodMinutes = new MutableLiveData<>();
    private final MutableLiveData<Boolean> adminUsage = new MutableLiveData<>();
    /**
     * Left at its previous value when the role map has no entry for myMemberId, because
     * updateMemberRole ignores null.
     */
    private final MutableLiveData<ChannelMemberRole> memberRole = new MutableLiveData<>();

    private final ChannelRepository channelRepository;
    private final MemberRepository memberRepository;
    private final MessageRepository messageRepository;

    /**
     * Several public methods take their own channelId parameter, which shadows this field inside
     * those methods.
     */
    private String channelId;
    private String myMemberId;

    /**
     * Created in the constructor before any load runs, since each load adds its subscription here;
     * creating it later would make the first add throw a NullPointerException.
     */
    private CompositeDisposable disposables;

    public ChannelSettingViewModel(String channelId, String tenantId, String myMemberId, ServiceRepository serviceProvider, ChannelRepository channelRepository, MemberRepository memberRepository, MessageRepository messageRepository) {
        this.channelId = channelId;
        this.myMemberId = myMemberId;
        this.channelRepository = channelRepository;
        this.memberRepository = memberRepository;
        this.messageRepository = messageRepository;

        disposables = new CompositeDisposable();

        // Loads run in parallel and finish in any order; computeKickState and computeLeaveState
        // read adminUsage, which stays null until loadChannel emits.
        loadChannel();
        loadMemberRoles();
        observeSettings(serviceProvider, tenantId);
        subscribeChannelEvents();
        subscribeFavoriteEvents();
    }

    /**
     * After dispose, a CompositeDisposable disposes anything later added to it, so subscriptions
     * started after clearing are cancelled at once.
     */
    @Override
    protected void onCleared() {
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    /**
     * hide() returns a plain Observable, so callers cannot cast it back to the subject and push
     * events into it.
     */
    public Observable<ChannelEvent> getChannelEvents() {
        return channelEvents.hide();
    }

    /**
     * The three streams are independent; their errors are only logged with BaseLog.w and never
     * reach the error LiveData.
     */
    private void observeSettings(ServiceRepository serviceProvider, String tenantId) {
        disposables.add(
                serviceProvider.isServiceEnabled(DorvitroService.MESSENGER)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(messengerEnabled::setValue, BaseLog::w)
        );

        disposables.add(
                serviceProvider.isFreeTrialAvailable()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(tenantFlag::setValue, BaseLog::w)
        );

        // getChannel yields no value when the channel is missing, and toSingle(Boolean.FALSE)
        // turns that into "not an ME channel", so zip still gets both inputs and emits once.
        disposables.add(
                Single.zip(
                        channelRepository.getChannel(channelId).map(ChannelSettingViewModel::isMeChannel).toSingle(Boolean.FALSE),
                        serviceProvider.getMessengerSetting(),
                        (isMe, messengerSetting) -> ChannelSettingViewModel.this.buildSetting(isMe, messengerSetting)
                )
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::updateDeletePolicy, BaseLog::w)
        );

        loaded.setValue(true);
    }

    /**
     * Returns a boxed Boolean so it can be used directly as the map function in observeSettings.
     */
    private static Boolean isMeChannel(Channel channel) {
        return ChannelType.ME.equals(channel.getType());
    }

    /**
     * Receives the setting already merged by buildSetting, not the raw server setting.
     */
    private void updateDeletePolicy(MessengerSetting messengerSetting) {
        canDeleteMessage.setValue(messengerSetting.isCanDeleteMessage());
        deletablePeriodMinutes.setValue(messengerSetting.getMessageDeletablePeriodMinutes());
    }

    /**
     * Overrides the delete policy for ME channels and copies the rest. Example: server says
     * canDelete=false and a 30-minute period; for an ME channel the result is canDelete=true and
     * -1, for any other type it stays false and 30. Image and file retention and the file size
     * limit are copied unchanged.
     */
    private MessengerSetting buildSetting(boolean isMe, MessengerSetting messengerSetting) {
        boolean canDeleteMessage = isMe || messengerSetting.isCanDeleteMessage();
        // -1 means no time limit for deleting messages
        int deletablePeriodMinutes = isMe
                ? -1
                : messengerSetting.getMessageDeletablePeriodMinutes();

        return MessengerSetting.builder()
                .canDeleteMessage(canDeleteMessage)
                .messageDeletablePeriodMinutes(deletablePeriodMinutes)
                .imageRetentionPeriodDays(messengerSetting.getImageRetentionPeriodDays())
                .fileRetentionPeriodDays(messengerSetting.getFileRetentionPeriodDays())
                .fileSizeLimit(messengerSetting.getFileSizeLimit())
                .build();
    }

    /**
     * With no observeOn, onChannelEvent runs on whatever thread the event stream emits on; errors
     * are hopped to the main thread with scheduleDirect because onError calls setValue.
     */
    private void subscribeChannelEvents() {
        disposables.add(
                channelRepository.getChannelEvent()
                        .subscribeOn(Schedulers.io())
                        .subscribe(this::onChannelEvent, throwable -> AndroidSchedulers.mainThread().scheduleDirect(() -> onError(throwable)))
        );
    }

    /**
     * Re-reads the channel by the event's channel id, so applyChannelEvent works on the
     * repository's current state rather than the event payload. Each event adds one more
     * disposable to the composite.
     */
    private void onChannelEvent(ChannelEvent event) {
        disposables.add(channelRepository.getChannel(event.getChannel().getChannelId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(channel -> applyChannelEvent(event, channel), this::onError));
    }

    /**
     * Star, update and archive events are applied only when they concern this view model's
     * channel; translate, language, notification, admin-mode and admin registration events are
     * applied whatever channel they name.
     */
    private void applyChannelEvent(ChannelEvent event, Channel channel) {
        switch (event.getType()) {
            case CHANNEL_STAR_CHANGED:
                if (!TextUtils.equals(channelId, channel.getChannelId())) {
                    break;
                }
                updateStarred(channel.getChannelId());
                break;
            case TRANSLATE_CHANGED:
            case LANGUAGE_CHANGED:
                updateTranslation(channel);
                break;
            case NOTIFICATION_CHANGED:
                // Forwarded to the shared static subject before the local notification type is
                // updated.
                channelEvents.onNext(event);
                updateNotificationType(channel);
                break;
            case CHANNEL_UPDATED:
                if (!TextUtils.equals(channelId, channel.getChannelId())) {
                    break;
                }
                updateSubject(channel);
                updateDescription(channel);
                updateStarred(channel.getChannelId());
                updateThumbnail(channel);
                break;
            case CHANNEL_ARCHIVED:
            case CHANNEL_UNARCHIVED:
                if (!TextUtils.equals(channelId, channel.getChannelId())) {
                    break;
                }
                updateArchived(channel.isArchived());
                break;
            case ADMIN_MODE_CHANGED:
                setAdminUsage(channel.isAdminUsage());
                break;
            case ADMIN_REGISTERED:
            case ADMIN_UNREGISTERED:
                // Reloads roles for this view model's channelId, not for the channel named in the
                // event.
                loadMemberRoles();
                break;
            default:
                break;
        }
    }

    /**
     * Any favorite event re-reads the star state of this channel, whatever the event contains.
     */
    private void subscribeFavoriteEvents() {
        disposables.add(
                channelRepository.getFavoriteChannelEvent()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onFavoriteChanged, this::onError)
        );
    }

    private void onFavoriteChanged(FavoriteEvent event) {
        updateStarred(channelId);
    }

    /**
     * Emits the channel's language, or the app's current setting language when the channel is
     * missing or its language is null.
     */
    public Single<String> getChannelLanguage(String channelId) {
        return channelRepository.getChannel(channelId)
                .filter(ChannelSettingViewModel::hasLanguage)
                .map(Channel::getLanguage)
                .toSingle(PreferenceProvider.getCurrentSettingPreference().getLang());
    }

    private static boolean hasLanguage(Channel channel) {
        return channel.getLanguage() != null;
    }

    /**
     * Maps the language code from getChannelLanguage to its display name through the current
     * setting preference.
     */
    private Single<String> loadTranslateLanguage(String channelId) {
        return getChannelLanguage(channelId)
                .map(ChannelSettingViewModel::getLanguageDisplayName);
    }

    private static String getLanguageDisplayName(String language) {
        return PreferenceProvider.getCurrentSettingPreference().getLanguageName(language);
    }

    /**
     * Uses the channelId field, unlike getChannelLanguage, which takes its own id.
     */
    public Single<List<String>> getChannelMemberIds() {
        return channelRepository.getChannelMemberIds(channelId);
    }

    public LiveData<DMException> getError() {
        return error;
    }

    public LiveData<String> getSubject() {
        return subject;
    }

    public LiveData<String> getDescription() {
        return description;
    }

    public LiveData<Boolean> getStarred() {
        return starred;
    }

    public LiveData<Boolean> getArchived() {
        return archived;
    }

    public LiveData<String> getLanguage() {
        return language;
    }

    public LiveData<Boolean> getTranslationEnabled() {
        return translationEnabled;
    }

    public LiveData<Boolean> getMessengerEnabled() {
        return messengerEnabled;
    }

    public LiveData<NotificationType> getNotificationType() {
        return notificationType;
    }

    public LiveData<Boolean> getTenantFlag() {
        return tenantFlag;
    }

    public LiveData<Boolean> getLoaded() {
        return loaded;
    }

    public LiveData<String> getThumbnailSource() {
        return thumbnailSource;
    }

    public LiveData<Boolean> getCanDeleteMessage() {
        return canDeleteMessage;
    }

    public LiveData<Integer> getDeletablePeriodMinutes() {
        return deletablePeriodMinutes;
    }

    public LiveData<Boolean> getAdminUsage() {
        return adminUsage;
    }

    public LiveData<ChannelMemberRole> getMemberRole() {
        return memberRole;
    }

    private void updateSubject(Channel channel) {
        subject.setValue(channel.getSubject());
    }

    private void updateDescription(Channel channel) {
        description.setValue(channel.getDescription());
    }

    /**
     * isStarred is a synchronous repository call made on the caller's thread, which in every
     * caller here is the main thread.
     */
    private void updateStarred(String channelId) {
        starred.setValue(channelRepository.isStarred(channelId));
    }

    private void updateArchived(boolean isArchived) {
        archived.setValue(isArchived);
    }

    /**
     * The language loads asynchronously while translationEnabled is set at once, so observers can
     * see the flag change before the language does. ME channels always get false.
     */
    private void updateTranslation(Channel channel) {
        boolean isMe = ChannelType.ME.equals(channel.getType());

        disposables.add(
                loadTranslateLanguage(channel.getChannelId())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(language::setValue, BaseLog::w)
        );

        translationEnabled.setValue(!isMe && channel.isTranslationEnabled());
    }

    private void updateNotificationType(Channel channel) {
        notificationType.setValue(channel.getNotificationType());
    }

    /**
     * DIRECT channels use the opponent's profile image, ME channels use the current member's, and
     * other types use the channel thumbnail when it has an image id. Otherwise the color is used,
     * e.g. 0xFF3366CC becomes "ff3366cc". The thumbnail path uses the channelId field, which
     * matches the channel in both callers.
     */
    private void updateThumbnail(Channel channel) {
        Uri uri = null;

        if (channel.getType() == ChannelType.DIRECT) {
            Member member = memberRepository.getMember(channel.getOpponentMemberId());

            if (member != null) {
                uri = getProfileUri(member);
            }
        } else if (channel.getType() == ChannelType.ME) {
            Member member = memberRepository.getMember(myMemberId);

            if (member != null) {
                uri = getProfileUri(member);
            }
        } else if (!TextUtils.isEmpty(channel.getThumbnailImageId())) {
            uri = getThumbnailUri(channelId, channel.getThumbnailImageId());
        }

        thumbnailSource.setValue(uri == null ? Integer.toHexString(channel.getColor()) : uri.toString());
    }

    private void setAdminUsage(boolean isAdminUsage) {
        adminUsage.setValue(isAdminUsage);
    }

    /**
     * A null role (member not in the map) keeps the previous value instead of clearing it.
     */
    private void updateMemberRole(ChannelMemberRole role) {
        if (role != null) {
            memberRole.setValue(role);
        }
    }

    /**
     * Falls back to a Gravatar URI from the email address when no profile image is set; otherwise
     * builds a URI on the base URL with a size parameter of 100 dp converted by MediaUtil.
     */
    public Uri getProfileUri(Member member) {
        if (StringUtils.isEmpty(member.getProfileImage())) {
            return GravatarUrl.gravatarUri(member.getEmailAddress());
        }

        int size = MediaUtil.dpToPx(100.0F);
        return buildImageUri(HttpClientFactory.getBaseUrl(), member.getProfileImage(), size);
    }

    /**
     * Host and imageId are joined with no separator added; appendQueryParameter encodes the size
     * value.
     */
    private Uri buildImageUri(String host, String imageId, int size) {
        return Uri.parse(host + imageId)
                .buildUpon()
                .appendQueryParameter("size", String.valueOf(size))
                .build();
    }

    /**
     * Returns null when either id is empty; the thumbnail id is appended to the query string
     * as-is, without encoding.
     */
    public Uri getThumbnailUri(String channelId, String thumbnailId) {
        if (TextUtils.isEmpty(channelId) || TextUtils.isEmpty(thumbnailId)) {
            return null;
        }

        return Uri.parse(HttpClientFactory.getBaseUrl() + "/messenger/v1/api/channels/" + channelId + "/image?isThumb=true&" + thumbnailId);
    }

    /**
     * One-shot initial fill of the channel fields; if the repository finds no channel, nothing is
     * set and no error is raised.
     */
    private void loadChannel() {
        disposables.add(
                channelRepository.getChannel(channelId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(channel -> {
                            updateSubject(channel);
                            updateDescription(channel);
                            updateStarred(channelId);
                            updateTranslation(channel);
                            updateNotificationType(channel);
                            updateThumbnail(channel);
                            updateArchived(channel.isArchived());
                            setAdminUsage(channel.isAdminUsage());
                        }, this::onError)
        );
    }

    /**
     * Called from the constructor and again on ADMIN_REGISTERED or ADMIN_UNREGISTERED events.
     */
    private void loadMemberRoles() {
        disposables.add(
                channelRepository.getChannelMembersRole(channelId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onMemberRoles, this::onError)
        );
    }

    private void onMemberRoles(Map<String, ChannelMemberRole> memberRoleMap) {
        updateMemberRole(memberRoleMap.get(myMemberId));
    }

    /**
     * DMException goes to the error LiveData, network exceptions are logged at info level with
     * their message only, and anything else is logged as a warning.
     */
    private void onError(Throwable throwable) {
        if (throwable instanceof DMException) {
            error.setValue((DMException) throwable);
            return;
        }

        if (NetworkUtil2.isNetworkException(throwable)) {
            BaseLog.i(throwable.getMessage());
            return;
        }

        BaseLog.w(throwable);
    }

    /**
     * Local messages are removed only after the leave operation completes without error; an error
     * goes to onError and is then turned into completion.
     */
    public void leaveChannel(String channelId) {
        channelRepository.leave(channelId)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(() -> removeLocalMessages(channelId))
                .onErrorComplete(this::onLeaveError)
                .subscribe();
    }

    private void removeLocalMessages(String channelId) {
        messageRepository.removeChannelMessages(channelId);
    }

    /**
     * Returning true tells onErrorComplete to swallow the error, so the bare subscribe() gets no
     * unhandled error.
     */
    private boolean onLeaveError(Throwable throwable) {
        ChannelSettingViewModel.this.onError(throwable);
        return true;
    }

    /**
     * true maps to LOUD and false to NEVER. Errors reach onError first and are then turned into
     * completion before the subscribe callback.
     */
    public void changePushOption(String channelId, boolean newPushOption) {
        disposables.add(
                channelRepository.changePushOption(channelId, newPushOption ? NotificationType.LOUD : NotificationType.NEVER)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorComplete(this::onPushOptionError)
                        .subscribe(() -> logPushOption(newPushOption))
        );
    }

    private boolean onPushOptionError(Throwable throwable) {
        ChannelSettingViewModel.this.onError(throwable);
        return true;
    }

    /**
     * Logs the enable or disable notification event, matching the requested option.
     */
    private static void logPushOption(boolean newPushOption) {
        AnalyticsHolder.logEvent(newPushOption ? EventChat.ChatEnableNotification : EventChat.ChatDisableNotification);
    }

    public void changeTranslateOption(String channelId, boolean newTranslateOption) {
        disposables.add(
                channelRepository.changeTranslateOption(channelId, newTranslateOption)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorComplete(this::onTranslateOptionError)
                        .subscribe(() -> logTranslateOption(newTranslateOption))
        );
    }

    private boolean onTranslateOptionError(Throwable throwable) {
        ChannelSettingViewModel.this.onError(throwable);
        return true;
    }

    /**
     * Logs the enable or disable translation event, matching the requested option.
     */
    private static void logTranslateOption(boolean newTranslateOption) {
        AnalyticsHolder.logEvent(newTranslateOption ? EventChat.ChatEnableTranslation : EventChat.ChatDisableTranslation);
    }

    /**
     * adminUsage is not changed here; it changes only through loadChannel or an ADMIN_MODE_CHANGED
     * event.
     */
    public void setAdminMode(String channelId, boolean value) {
        disposables.add(
                channelRepository.setAdminMode(channelId, value)
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorComplete(this::onAdminModeError)
                        .subscribe()
        );
    }

    private boolean onAdminModeError(Throwable throwable) {
        ChannelSettingViewModel.this.onError(throwable);
        return true;
    }

    /**
     * Reads the channel first so the analytics event in toggleChannelFavorite can tell direct
     * chats from group chats.
     */
    public void toggleFavorite(String channelId, String folderId) {
        disposables.add(
                channelRepository.getChannel(channelId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::toggleChannelFavorite, this::onError)
        );
    }

    /**
     * The archived LiveData is not changed here; it follows loadChannel and CHANNEL_ARCHIVED or
     * CHANNEL_UNARCHIVED events.
     */
    public void setArchived(String channelId, boolean archive) {
        disposables.add(
                channelRepository.setArchive(channelId, archive)
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorComplete(this::onArchiveError)
                        .subscribe()
        );
    }

    private boolean onArchiveError(Throwable throwable) {
        ChannelSettingViewModel.this.onError(throwable);
        return true;
    }

    /**
     * Chooses the action from the current star state: a starred channel is removed through its
     * favorite folder id, an unstarred one is added by channel id.
     */
    private void toggleChannelFavorite(Channel channel) {
        if (channelRepository.isStarred(channelId)) {
            String folderId = channelRepository.getFavoriteFolderId(channel.getChannelId());

            disposables.add(
                    channelRepository.removeFavorite(folderId, myMemberId)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    () -> logFavoriteRemoved(channel),
                                    this::onError
                            )
            );
        } else {
            disposables.add(
                    channelRepository.addFavorite(channelId, myMemberId)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    () -> logFavoriteAdded(channel),
                                    this::onError
                            )
            );
        }
    }

    /**
     * DIRECT channels log the direct-chat event; every other type, ME included, logs the
     * group-chat event.
     */
    private static void logFavoriteRemoved(Channel channel) {
        AnalyticsHolder.logEvent(
                ChannelType.DIRECT.equals(channel.getType())
                        ? EventFavorite.FavoriteDirectChatRemove
                        : EventFavorite.FavoriteGroupChatRemove
        );
    }

    private static void logFavoriteAdded(Channel channel) {
        AnalyticsHolder.logEvent(
                ChannelType.DIRECT.equals(channel.getType())
                        ? EventFavorite.FavoriteDirectChatAdd
                        : EventFavorite.FavoriteGroupChatAdd
        );
    }

    /**
     * Each call returns a new LiveData. An empty channelId yields null at once; otherwise the
     * value arrives after the role map loads and depends on adminUsage at that moment.
     */
    public LiveData<KickState> getKickState(String channelId, String memberId) {
        final MutableLiveData<KickState> kickState = new MutableLiveData<>();

        if (TextUtils.isEmpty(channelId)) {
            kickState.setValue(null);
        } else {
            disposables.add(
                    channelRepository.getChannelMembersRole(channelId)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    members -> postKickState(kickState, memberId, members),
                                    throwable -> onError(throwable)
                            )
            );
        }

        return kickState;
    }

    private void postKickState(MutableLiveData<KickState> target, String memberId, Map<String, ChannelMemberRole> members) {
        target.setValue(computeKickState(members, memberId));
    }

    /**
     * With admin mode on, only an admin or creator may kick. With it off, anyone may kick, and
     * kicking the sole admin or creator needs an alert. Example: off, opponent is the only
     * CREATOR, count 1 gives CAN_KICK_WITH_ALERT; with a second ADMIN the count is 2 and the
     * result is CAN_KICK.
     */
    private KickState computeKickState(Map<String, ChannelMemberRole> members, String opponentId) {
        ChannelMemberRole role = members.get(myMemberId);

        boolean isMeAdminOrCreator = role == ChannelMemberRole.ADMIN
                || role == ChannelMemberRole.CREATOR;

        int adminOrCreatorCount = ChannelMemberRole.getCountOfRole(
                new ArrayList<>(members.values()),
                EnumSet.of(ChannelMemberRole.ADMIN, ChannelMemberRole.CREATOR)
        );

        // A null adminUsage, before loadChannel emits, counts as admin mode off.
        if (Boolean.TRUE.equals(adminUsage.getValue())) {
            return isMeAdminOrCreator ? KickState.CAN_KICK : KickState.CAN_NOT_KICK;
        } else {
            ChannelMemberRole roleOpponent = members.get(opponentId);

            boolean isOpponentAdminOrCreator = roleOpponent == ChannelMemberRole.ADMIN
                    || roleOpponent == ChannelMemberRole.CREATOR;

            return isOpponentAdminOrCreator && adminOrCreatorCount == 1
                    ? KickState.CAN_KICK_WITH_ALERT
                    : KickState.CAN_KICK;
        }
    }

    /**
     * Two stages: the channel type first, and for types other than DIRECT a role lookup; an empty
     * channelId yields null at once.
     */
    public LiveData<LeaveState> getLeaveState(String channelId) {
        final MutableLiveData<LeaveState> leaveState = new MutableLiveData<>();

        if (TextUtils.isEmpty(channelId)) {
            leaveState.setValue(null);
        } else {
            disposables.add(
                    channelRepository.getChannelType(channelId)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    channelType -> postLeaveState(leaveState, channelId, channelType),
                                    throwable -> onError(throwable)
                            )
            );
        }

        return leaveState;
    }

    /**
     * Direct channels skip the role lookup entirely.
     */
    private void postLeaveState(MutableLiveData<LeaveState> leaveState, String channelId, ChannelType type) {
        if (ChannelType.DIRECT.equals(type)) {
            leaveState.setValue(LeaveState.CAN_LEAVE_DIRECT_CHANNEL);
        } else {
            disposables.add(
                    channelRepository.getChannelMembersRole(channelId)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    members -> postLeaveStateFromRoles(leaveState, members),
                                    throwable -> onError(throwable)
                            )
            );
        }
    }

    private void postLeaveStateFromRoles(MutableLiveData<LeaveState> target, Map<String, ChannelMemberRole> members) {
        target.setValue(computeLeaveState(members));
    }

    private LeaveState computeLeaveState(Map<String, ChannelMemberRole> members) {
        ChannelMemberRole role = members.get(myMemberId);
        boolean isAdmin = role == ChannelMemberRole.ADMIN || role == ChannelMemberRole.CREATOR;
        int adminCount = ChannelMemberRole.getCountOfRole(
                new ArrayList<>(members.values()),
                EnumSet.of(ChannelMemberRole.ADMIN, ChannelMemberRole.CREATOR)
        );

        final boolean isOnlyAdmin = isAdmin && adminCount == 1;

        return isOnlyAdmin
                ? (Boolean.TRUE.equals(adminUsage.getValue())
                ? LeaveState.CAN_NOT_LEAVE
                : LeaveState.CAN_LEAVE_WITH_ALERT)
                : LeaveState.CAN_LEAVE;
    }

    /**
     * Reads the repository directly rather than the archived LiveData; an empty id returns false.
     */
    public boolean isArchived(String channelId) {
        if (TextUtils.isEmpty(channelId)) {
            return false;
        }

        return channelRepository.isArchived(channelId);
    }

    /**
     * Passes through to the repository with no caching.
     */
    public Single<Boolean> checkAccountStorageIsOver() {
        return channelRepository.checkAccountStorageIsOver();
    }

    public Single<Boolean> checkTenantStorageIsOver() {
        return channelRepository.checkTenantStorageIsOver();
    }

    /**
     * Holds the constructor arguments so ViewModelProvider can build the view model, which has no
     * no-argument constructor.
     */
    public static class ChannelSettingViewModelFactory extends ViewModelProvider.NewInstanceFactory {
        private final String channelId;
        private final String tenantId;
        private final String myMemberId;
        private final ServiceRepository serviceProvider;
        private final ChannelRepository channelRepository;
        private final MemberRepository memberRepository;
        private final MessageRepository messageRepository;

        public ChannelSettingViewModelFactory(String channelId, String tenantId, String myMemberId, ServiceRepository serviceProvider, ChannelRepository channelRepository, MemberRepository memberRepository, MessageRepository messageRepository) {
            this.channelId = channelId;
            this.tenantId = tenantId;
            this.myMemberId = myMemberId;
            this.serviceProvider = serviceProvider;
            this.channelRepository = channelRepository;
            this.memberRepository = memberRepository;
            this.messageRepository = messageRepository;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // Ignores modelClass and always builds a ChannelSettingViewModel; the unchecked cast
            // fails only when the caller asks for another class.
            return (T) new ChannelSettingViewModel(channelId, tenantId, myMemberId, serviceProvider, channelRepository, memberRepository, messageRepository);
        }
    }
}
