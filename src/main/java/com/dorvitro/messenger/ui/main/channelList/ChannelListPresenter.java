/*
 * Keeps the channel list screen in step with the channel and member repositories, loading the
 * stored list first and then the server copy, and handling leave, hide, favorite, push, title and
 * read actions. The constructor subscribes to repository channel and member events and to the
 * show-archived setting, and every result reaches the view on the main thread. All long-lived
 * subscriptions sit in one composite that destroy disposes, while two serial slots let a newer
 * reload or search replace an older one. toggleFavorite stores the channel id that
 * onFavoriteUpdated reads later. connect and disconnect add or remove a local broadcast receiver
 * that fetches the server list again whenever the service reports a connection.
 */
package com.dorvitro.messenger.ui.main.channelList;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorvitro.messenger.AnalyticsHolder;
import com.dorvitro.messenger.DMApplication;
import com.dorvitro.messenger.SpeedTracker;
import com.dorvitro.messenger.analytics.EventChat;
import com.dorvitro.messenger.analytics.EventFavorite;
import com.dorvitro.messenger.analytics.Speed;
import com.dorvitro.messenger.data.error.DMException;
import com.dorvitro.messenger.data.error.HttpException;
import com.dorvitro.messenger.domain.ChannelRepository;
import com.dorvitro.messenger.domain.MemberEventType;
import com.dorvitro.messenger.domain.MemberRepository;
import com.dorvitro.messenger.domain.MessageRepository;
import com.dorvitro.messenger.entity.Channel;
import com.dorvitro.messenger.entity.ChannelMemberRole;
import com.dorvitro.messenger.entity.ChannelType;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.entity.NotificationType;
import com.dorvitro.messenger.network.PreferenceProvider;
import com.dorvitro.messenger.ui.ServerEventModule;
import com.dorvitro.messenger.ui.channel.setting.LeaveState;
import com.dorvitro.messenger.util.common.StringUtils;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Single;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

public class ChannelListPresenter implements ChannelListContract.ChannelListView {

    /**
     * Receives refreshed and fetched lists, error codes and favorite results.
     */
    private final ChannelListContract.ChannelRefreshListener view;
    private final ChannelListContract.ChannelActions channelActionHandler;
    private final ChannelRepository channelRepository;
    private final MemberRepository memberRepository;
    private final MessageRepository messageRepository;
    /**
     * PublishSubjects only pass on events emitted after a subscriber joins, so observers miss any
     * earlier events.
     */
    private final PublishSubject<Channel> channelEventPublisher = PublishSubject.create();
    private final PublishSubject<Member> memberEventPublisher = PublishSubject.create();
    /**
     * Once destroy has disposed this composite, any later add disposes the new subscription at
     * once instead of keeping it.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Setting a new reload disposes the previous one, so after a burst of list-changing events
     * only the latest reload delivers a list.
     */
    private final io.reactivex.disposables.SerialDisposable channelRefresh = new io.reactivex.disposables.SerialDisposable();
    /**
     * Each new query cancels the previous search, so a slower older query cannot overwrite newer
     * results.
     */
    private final io.reactivex.disposables.SerialDisposable searchQuery = new io.reactivex.disposables.SerialDisposable();

    /**
     * Written by toggleFavorite and read by onFavoriteUpdated, so the favorite callback assumes
     * toggleFavorite ran first for the same channel.
     */
    private String currentChannelId;
    /**
     * Non-null only between connect and disconnect, which keeps the receiver from being registered
     * twice.
     */
    private ServiceConnectReceiver serviceReceiver;

    ChannelListPresenter(ChannelListContract.ChannelRefreshListener view,
                         ChannelRepository channelRepository,
                         MemberRepository memberRepository,
                         MessageRepository messageRepository) {
        this.view = view;
        this.channelActionHandler = new ChannelActionsImpl(this, channelRepository);
        this.channelRepository = channelRepository;
        this.memberRepository = memberRepository;
        this.messageRepository = messageRepository;

        // These calls use the repository fields, so they must come after the assignments above.
        subscribeChannelEvents();
        subscribeMemberEvents();
    }

    @Override
    public Observable<Channel> getChannelEvent() {
        // hide() stops callers from casting the stream back to a subject and emitting into it.
        return channelEventPublisher.hide();
    }

    @Override
    public Observable<Member> observeMemberChanges() {
        return memberEventPublisher.hide();
    }

    /**
     * A StatusChanged event is forwarded as the member itself. Any other member event is turned
     * into that member's direct channel, using getDirectChannel and then getChannel, and emitted
     * on the channel stream.
     */
    private void subscribeMemberEvents() {

        disposables.add(
            memberRepository.getMemberEvent()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                    memberEvent -> {

                        if ( memberEvent.getType().equals(MemberEventType.StatusChanged) ) {
                            memberEventPublisher.onNext(memberEvent.getMember());
                        } else {
                            // The inner lookup sets no scheduler, so it runs on whatever thread
                            // the repository emits on.
                            disposables.add(
                                channelRepository.getDirectChannel(memberEvent.getMember().getId())
                                    .flatMap(channelRepository::getChannel)
                                    .subscribe(channelEventPublisher::onNext, BaseLog::w)
                            );
                        }
                    },
                    BaseLog::w
                )
        );
    }


    /**
     * Repository events are received on the main thread before the switch decides between a full
     * reload and forwarding one channel.
     */
    private void subscribeChannelEvents() {
        disposables.add(
            channelRepository.getChannelEvent()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                    channelEvent -> {
                        BaseLog.d( "channelEvent : " + channelEvent.getType() );
                        // Events that change which channels are listed (the member leaving or being
                        // taken out of one included), or their order, reload the whole list with the
                        // current archive setting. Any other event carries a
                        // single channel, which is passed on to observers of getChannelEvent.
                        switch ( channelEvent.getType() )
                        {
                            case CHANNEL_UNARCHIVED:
                            case CHANNEL_ADDED:
                            case CHANNEL_REMOVED:
                            case LEAVED:
                            case KICKED:
                            case MEMBER_REMOVED:
                            case CHANNEL_SORTED:
                                // Single.just evaluates isShowArchived right away on the main
                                // thread when the event arrives, not later on the io thread.
                                channelRefresh.set(
                                    Single.just(
                                        PreferenceProvider.getCurrentSettingPreference()
                                            .isShowArchived()
                                    )
                                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                        .observeOn(io.reactivex.schedulers.Schedulers.computation())
                                        .flatMap(showArchived -> {
                                            return channelRepository.getChannelList( null, showArchived, false, true );
                                        })
                                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                        .subscribe(
                                            view::onChannelsRefreshed,
                                            BaseLog::w
                                        )
                                );
                                break ;

                            default:
                                // The channel goes straight to observers of getChannelEvent
                                // without a reload.
                                channelEventPublisher.onNext(channelEvent.getChannel());
                                break;
                        }
                    },
                    error -> onError(error)
                )
        );

        // Each emission of the show-archived setting reloads the list with the new value. Each
        // reload is added to the composite on its own rather than replacing the previous one.
        disposables.add(
            PreferenceProvider.getCurrentSettingPreference()
                .observeShowArchived()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(
                    show_archive -> {
                        disposables.add(
                            channelRepository.getChannelList( null, show_archive, false, true )
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(view::onChannelsRefreshed, BaseLog::w)
                        );
                    },
                    BaseLog::w
                )
        );
    }

    /**
     * Failures of the server fetch first report a failed STATUS_GET_CHANNELLIST status, matching
     * the requestStatus call made when the fetch starts.
     */
    private void handleChannelListError(Throwable error) {
        ServerEventModule.failStatus("0", ServerEventModule.StatusMessage.STATUS_GET_CHANNELLIST);
        onError(error);
    }

    /**
     * Turns an error into an integer code for the view. ConnectException gives -7, a DMException
     * gives its own code, timeout, unknown host, SSL handshake and HttpException give -5, and
     * anything else gives -1. For example, an UnknownHostException reaches view.onError(-5).
     */
    private void onError(Throwable throwable) {
        BaseLog.w("ChannelListPresenter / " + throwable.getMessage(), throwable);

        int error;
        if (throwable instanceof ConnectException) {
            error = -7;
        } else if (throwable instanceof DMException) {
            error = ((DMException) throwable).getErrorCode();
        } else if (throwable instanceof SocketTimeoutException
            || throwable instanceof UnknownHostException
            || throwable instanceof SSLHandshakeException
            || throwable instanceof HttpException) {
            error = -5;
        } else {
            error = -1;
        }
        if (view != null) {
            view.onError(error);
        }
    }

    @Override
    public void connect() {
        registerServiceReceiver();
    }

    @Override
    public void disconnect() {
        unregisterServiceReceiver();
    }

    @Override
    public void loadChannels() {

        disposables.add(
            channelRepository.getChannelList()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.computation())
                .doOnSuccess( channels -> {
                    SpeedTracker.stopAndMeasure(Speed.ChannelListDB);
                })
                .flatMap(channels -> {

                    // The setting is read on the computation thread at the moment the local read
                    // ends.
                    boolean show_archive = PreferenceProvider.getCurrentSettingPreference().isShowArchived();
                    return channelRepository.getChannelList( null, show_archive, false, true );
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                    view::onChannelsRefreshed,
                    error -> onError(error)
                )
        );

        fetchChannelListFromServer();

    }

    @Override
    public LiveData<LeaveState> requestLeave(String channelId, String myId, boolean hasAdminRole) {
        MutableLiveData<LeaveState> liveData = new MutableLiveData<>();
        if (TextUtils.isEmpty(channelId)) {
            liveData.setValue(null);
            return liveData;
        }
        disposables.add(
            channelRepository.getChannelType(channelId)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                    channelType -> {
                        if (ChannelType.DIRECT.equals(channelType)) {
                            liveData.setValue(LeaveState.CAN_LEAVE_DIRECT_CHANNEL);
                        } else {
                            disposables.add(
                                channelRepository.getChannelMembersRole(channelId)
                                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                    .subscribe(
                                        rolePair -> liveData.setValue(calculateLeaveState(rolePair, myId, hasAdminRole)),
                                        error -> onError(error)
                                    )
                            );
                        }
                    },
                    error -> onError(error)
                )
        );
        return liveData;
    }

    private LeaveState calculateLeaveState(Map<String, ChannelMemberRole> memberRole, String memberId, boolean hasAdminRole) {

        // If memberId is missing from the map, myRole is null and not a leader role, so the result
        // is CAN_LEAVE.
        ChannelMemberRole myRole = memberRole.get(memberId);
        boolean isLeaderRole = myRole == ChannelMemberRole.ADMIN || myRole == ChannelMemberRole.CREATOR;
        int leaderCount = ChannelMemberRole.getCountOfRole(
            new ArrayList<>(memberRole.values()), EnumSet.of(ChannelMemberRole.ADMIN, ChannelMemberRole.CREATOR));

        boolean isLastLeader = isLeaderRole && leaderCount == 1;
        if (isLastLeader) {
            return hasAdminRole ? LeaveState.CAN_NOT_LEAVE : LeaveState.CAN_LEAVE_WITH_ALERT;
        }
        return LeaveState.CAN_LEAVE;
    }

    /**
     * Success goes to onChannelsFetched rather than onChannelsRefreshed, so the view can tell a
     * server result from a local reload.
     */
    private void fetchChannelListFromServer() {

        // Marks the fetch as started. handleChannelListError reports the failure for the same
        // status.
        ServerEventModule.requestStatus("0", ServerEventModule.StatusMessage.STATUS_GET_CHANNELLIST);

        disposables.add(
                channelRepository.fetchChannelList()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.computation())
                .doOnSuccess(_list -> {
                    /* fetchChannelList 완료 시점 */
                    SpeedTracker.stopAndMeasure(Speed.ChannelList);
                })
                .flatMap(channels -> {

                    boolean show_archive = PreferenceProvider.getCurrentSettingPreference().isShowArchived();
                    return channelRepository.getChannelList( null, show_archive, false, true );
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        view::onChannelsFetched,
                        error -> handleChannelListError(error)
                )
        );
    }

    @Override
    public LiveData<Throwable> leaveChannel(String channelId) {
        MutableLiveData<Throwable> liveData = new MutableLiveData<>();
        if (channelActionHandler == null) {
            liveData.setValue(new RuntimeException(""));
            return liveData;
        }
        disposables.add(
            channelActionHandler.leaveChannel(channelId)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnComplete(() -> messageRepository.removeChannelMessages(channelId))
                .subscribe(
                    () -> liveData.setValue(null),
                    liveData::setValue
                )
        );
        return liveData;
    }

    @Override
    public void hideChannel(String channelId, boolean show) {
        if (channelActionHandler!=null) {

            if (!show) {
                AnalyticsHolder.logEvent(EventChat.ChatHideChannel);
            }

            channelActionHandler.setChannelDisplay(channelId, show);
        }
    }

    @Override
    public void toggleFavorite(String channelId, String channelName) {

        if (channelActionHandler==null) return ;

        currentChannelId = channelId;

        String favoriteFolderId = channelRepository.getFavoriteFolderId(channelId);
        if (StringUtils.isNotEmpty(favoriteFolderId)) {
            channelActionHandler.applyFavorite(favoriteFolderId, channelName, false);
        } else {
            channelActionHandler.applyFavorite(channelId, channelName, true);
        }
    }

    @Override
    public void setNotificationEnabled(String channel, boolean enabled) {
        // true maps to LOUD and false to NEVER.
        NotificationType type = enabled ? NotificationType.LOUD : NotificationType.NEVER;
        // The error is sent to the view and then turned into completion, so subscribe() without an
        // error callback never receives an unhandled error.
        channelRepository.changePushOption(channel, type)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doOnError(
                error -> onError(error)
            )
            .onErrorComplete()
            .subscribe();
    }

    @Override
    public void editChannelSubject(String channelId, String subject) {
        channelRepository.updateTitle(channelId, subject)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doOnError(
                    error -> onError(error)
            )
            .onErrorComplete()
            .subscribe();
    }

    @Override
    public void clearUnreadCount(Channel channel) {
        // Marks the channel as read up to its seq, with errors reported and then swallowed in the
        // same way.
        channelRepository.read(channel.getChannelId(), channel.getSeq())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doOnError(
                error -> onError(error)
            )
            .onErrorComplete()
            .subscribe();
    }

    @Override
    public void onSearchTextChanged(String query) {

        boolean show_arhive = PreferenceProvider.getCurrentSettingPreference().isShowArchived();
        // The archive setting is read on the calling thread for each query.
        searchQuery.set(
            channelRepository.getChannelList( query, show_arhive, false, true )
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                    view::onChannelsRefreshed,
                    BaseLog::w
                )
        );
    }

    @Override
    public boolean isStarred(String channelId) {
        return channelRepository.isStarred(channelId);
    }

    @Override
    public void onFavoriteUpdated(boolean starred) {
        view.onFavoriteToggled(starred);

        disposables.add(
                channelRepository.getChannel(currentChannelId)
                        .filter(channel -> channel != null && !ChannelType.DIRECT.equals(channel.getType()))
                        .subscribe(
                                channel -> AnalyticsHolder.logEvent(
                                        starred ? EventFavorite.FavoriteGroupChatAdd : EventFavorite.FavoriteGroupChatRemove
                                ),
                                BaseLog::w,
                                () -> AnalyticsHolder.logEvent(
                                        starred ? EventFavorite.FavoriteDirectChatAdd : EventFavorite.FavoriteDirectChatRemove
                                )
                        )
        );
    }

    @Override
    public void destroy() {
        // After this, the repository and setting streams no longer reach the view.
        disposables.dispose();
        channelRefresh.dispose();
        searchQuery.dispose();
    }

    private void registerServiceReceiver() {
        // The null check makes repeated connect calls register only one receiver.
        if (serviceReceiver == null) {
            serviceReceiver = new ServiceConnectReceiver();

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_service_connect_success");

            //BroadcastReceiver Custom. use LocalBroadcastManager
            LocalBroadcastManager.getInstance(DMApplication.instance.getApplicationContext())
                .registerReceiver(serviceReceiver, intentFilter);
        }
    }

    private void unregisterServiceReceiver() {
        if (serviceReceiver != null) {
            LocalBroadcastManager.getInstance(DMApplication.instance.getApplicationContext())
                .unregisterReceiver(serviceReceiver);
            // Clearing the field lets a later connect register a new receiver.
            serviceReceiver = null;
        }
    }

    /**
     * Each connect-success broadcast starts a new server fetch, so the list is synced again after
     * the service reconnects.
     */
    private class ServiceConnectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_service_connect_success".equals(intent.getAction())) {
                fetchChannelListFromServer();
            }
        }
    }
}
