/*
 * Drives the favorites channel screen. The constructor subscribes to the repository's
 * channel-list, member, favorite and channel-event streams, moves most results to the Android main
 * thread, and turns them into view calls such as showFavorites, addChannelItem, removeChannelItem
 * and refreshList. Leave, display and favorite actions are forwarded to a StarChannelPresenter
 * built around this object, while push option, title, channel and leave-state requests go straight
 * to the ChannelRepository. The subscriptions it creates, apart from the lookup in setRefreshing,
 * are held in one CompositeDisposable. dispose is meant to be the last call: it nulls that
 * container, so later subscribing calls have nowhere to register.
 */
package com.dorvitro.messenger.ui.main.starChannel;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dorvitro.messenger.AnalyticsHolder;
import com.dorvitro.messenger.analytics.EventChat;
import com.dorvitro.messenger.analytics.EventFavorite;
import com.dorvitro.messenger.domain.ChannelEvent;
import com.dorvitro.messenger.domain.ChannelRepository;
import com.dorvitro.messenger.domain.FavoriteEvent;
import com.dorvitro.messenger.domain.MemberEvent;
import com.dorvitro.messenger.domain.MemberEventType;
import com.dorvitro.messenger.domain.MemberRepository;
import com.dorvitro.messenger.domain.MessageRepository;
import com.dorvitro.messenger.entity.Channel;
import com.dorvitro.messenger.entity.ChannelMemberRole;
import com.dorvitro.messenger.entity.ChannelType;
import com.dorvitro.messenger.entity.FavoriteFolder;
import com.dorvitro.messenger.entity.NotificationType;
import com.dorvitro.messenger.ui.channel.setting.LeaveState;
import com.dorvitro.messenger.util.common.StringUtils;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class StarChannelPresenter2 implements StarChannelContract.ChannelInteractor {
    @NonNull
    private final ChannelRepository channelRepository;
    @NonNull
    private final MemberRepository memberRepository;

    /**
     * Written by setFavorite and read later by setRefreshing to choose which favorite analytics
     * event to log. It stays null until setFavorite has run.
     */
    private String currentChannelId;
    private final StarChannelContract.ChannelView  view;
    private final StarChannelContract.ChannelActions actionHandler;
    /**
     * Owns every subscription added in this class. dispose() disposes it and then sets it to null.
     */
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    public StarChannelPresenter2(@NonNull StarChannelContract.ChannelView view, @NonNull ChannelRepository channelRepository, @NonNull MemberRepository memberRepository, MessageRepository messageRepository) {
        this.view = view;
        this.actionHandler = new StarChannelPresenter(this, channelRepository, messageRepository);
        this.channelRepository = channelRepository;
        this.memberRepository = memberRepository;

        // The four streams are subscribed first. The explicit refresh then loads the folder list
        // once, so the view is filled without waiting for a change event.
        observeFavoriteChanges();
        observeMemberEvents();
        observeChannelEvents();
        observeChannelChanges();

        refreshFavoriteFolders();
    }

    private void observeChannelChanges() {
        disposables.add(channelRepository.getChannelsObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onChannelsChanged, BaseLog::w));
    }

    /**
     * Any emission of the channel list reloads the favorite folders, whatever it contains; the
     * list itself is never read.
     */
    private void onChannelsChanged(List<Channel> channels) {
        refreshFavoriteFolders();
    }

    private void observeMemberEvents() {
        disposables.add(memberRepository.getMemberEvent()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onMemberEvent, BaseLog::w));
    }

    /**
     * A StatusChanged event removes the item keyed by the member's id. Every other event type
     * resolves the member's direct channel, then the full channel, and adds an item for that
     * channel's opponent member. That inner chain has no observeOn, so the view call runs on
     * whatever thread the repository emits on.
     */
    private void onMemberEvent(MemberEvent memberEvent) {
        if (memberEvent.getType().equals(MemberEventType.StatusChanged)) {
            view.removeChannelItem(memberEvent.getMember().getId());
        } else {
            disposables.add(channelRepository.getDirectChannel(memberEvent.getMember().getId())
                    .flatMap(channelRepository::getChannel)
                    .subscribe(
                            this::notifyDirectChannelOpened,
                            this::onError
                    ));
        }
    }

    private void notifyDirectChannelOpened(final Channel channel) {
        view.addChannelItem(channel.getOpponentMemberId());
    }

    /**
     * Favorite events are debounced to 300 ms, so a reload starts only after 300 ms with no new
     * event. For example, three events 100 ms apart cause one getFavoriteFolderList call, 300 ms
     * after the third event. The loaded list is moved to the main thread before it reaches the
     * view.
     */
    private void observeFavoriteChanges() {
        disposables.add(channelRepository.getFavoriteChannelEvent()
                .debounce(300, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMapSingle(favoriteEvents -> loadFavoriteFolders(favoriteEvents))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::renderFavoriteFolders,
                        this::onError
                ));
    }

    /**
     * The event payload is ignored; every event that survives the debounce reloads the complete
     * folder list.
     */
    private SingleSource<List<FavoriteFolder>> loadFavoriteFolders(FavoriteEvent favoriteEvents) {
        return channelRepository.getFavoriteFolderList();
    }

    private void renderFavoriteFolders(List<FavoriteFolder> favoriteFolders) {
        if (null == view) return;
        view.showFavorites(favoriteFolders);
    }

    private void observeChannelEvents() {
        disposables.add(channelRepository.getChannelEvent()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::onChannelEvent,
                        this::onError
                ));
    }

    private void onChannelEvent(ChannelEvent channelEvent) {
        if (null == view) return;

        view.refreshList();
    }

    private void onError(final Throwable t) {
        BaseLog.w(t);
    }

    /**
     * Public so callers can force a reload. The result is delivered on the main thread and ends in
     * the same view.showFavorites call that the favorite stream uses.
     */
    public void refreshFavoriteFolders() {
        disposables.add(channelRepository.getFavoriteFolderList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::showFavoriteFolders,
                        BaseLog::w
                ));
    }

    private void showFavoriteFolders(List<FavoriteFolder> favoriteFolders) {
        if (null == view) return;

        view.showFavorites(favoriteFolders);
    }

    /**
     * Returns the LiveData at once and fills it later. An empty memberId gives null. Otherwise the
     * LiveData gets a LeaveState after one or two repository lookups keyed by memberId. If a
     * lookup fails, the error is only logged and the LiveData never receives a value.
     */
    @Override
    public LiveData<LeaveState> observeLeave(String memberId,
                                             String userOrganizationId, boolean isMine) {

        MutableLiveData<LeaveState> leaveState = new MutableLiveData<>();

        if (TextUtils.isEmpty(memberId)) {
            // LiveData.setValue must run on the main thread, so observeLeave itself has to be
            // called from the main thread.
            leaveState.setValue(null);
        } else {
            disposables.add(channelRepository.getChannelType(memberId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            channelType -> onChannelTypeLoaded(leaveState, memberId, userOrganizationId, isMine, channelType),
                            this::onError
                    ));
        }
        return leaveState;
    }

    private void onChannelTypeLoaded(final MutableLiveData<LeaveState> leaveState,
                                     final String memberId,
                                     final String userOrganizationId,
                                     final boolean isMine,
                                     final ChannelType channelType) {
        // Direct channels skip the role lookup and always map to CAN_LEAVE_DIRECT_CHANNEL.
        if (ChannelType.DIRECT.equals(channelType)) {
            leaveState.setValue(LeaveState.CAN_LEAVE_DIRECT_CHANNEL);
        } else {
            disposables.add(channelRepository.getChannelMembersRole(memberId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            membersRole -> postLeaveState(leaveState, userOrganizationId, isMine, membersRole),
                            this::onError
                    ));
        }
    }

    private void postLeaveState(final MutableLiveData<LeaveState> leaveState,
                                final String userOrganizationId,
                                final boolean isMine,
                                final Map<String, ChannelMemberRole> membersRole) {
        leaveState.setValue(computeLeaveState(membersRole, userOrganizationId, isMine));
    }

    /**
     * cantLeave needs two things: the user's own role (looked up under userOrganizationId) is
     * ADMIN or CREATOR, and getCountOfRole over all roles with that pair returns exactly 1. In
     * that case isMine true gives CAN_NOT_LEAVE and false gives CAN_LEAVE_WITH_ALERT. A count of
     * 2, or a user with no entry in the map (a null role), gives CAN_LEAVE.
     */
    private LeaveState computeLeaveState(final Map<String, ChannelMemberRole> membersRole,
                                         final String userOrganizationId,
                                         final boolean isMine) {
        final ChannelMemberRole myRole = membersRole.get(userOrganizationId);
        final boolean isEmpty = myRole == ChannelMemberRole.ADMIN || myRole == ChannelMemberRole.CREATOR;
        final int manageCount = ChannelMemberRole.getCountOfRole(
                new ArrayList<>(membersRole.values()),
                EnumSet.of(ChannelMemberRole.ADMIN, ChannelMemberRole.CREATOR)
        );
        final boolean cantLeave = isEmpty && manageCount == 1;

        return cantLeave ? (isMine ? LeaveState.CAN_NOT_LEAVE : LeaveState.CAN_LEAVE_WITH_ALERT)
                : LeaveState.CAN_LEAVE;
    }

    @Override
    public void leaveChannel(String channelId) {
        if (null != actionHandler)
            actionHandler.leaveChannel(channelId);
    }

    /**
     * Only hiding (display false) logs the ChatHideChannel event; showing is forwarded without
     * analytics.
     */
    @Override
    public void updateDisplay(final String channelId, final boolean display) {
        if (null != actionHandler) {
            if (!display) {
                AnalyticsHolder.logEvent(EventChat.ChatHideChannel);
            }
            actionHandler.requestDisplayChange(channelId, display);
        }
    }

    /**
     * Remembers groupId for setRefreshing. When getFavoriteFolderId returns a non-empty id, the
     * handler receives that folder id with false. Otherwise it receives the groupId itself with
     * true.
     */
    @Override
    public void setFavorite(final String groupId, final String memberId) {
        if (null != actionHandler) {
            currentChannelId = groupId;

            String folderId = channelRepository.getFavoriteFolderId(groupId);

            if (StringUtils.isNotEmpty(folderId)) {
                actionHandler.setFavorite(folderId, memberId, false);
            } else {
                actionHandler.setFavorite(groupId, memberId, true);
            }
        }
    }

    @Override
    public Maybe<Channel> getChannel(String id) {
        return channelRepository.getChannel(id);
    }

    /**
     * Hiding a currently shown ME channel first asks the view for confirmation. Every other case
     * calls updateDisplay at once with the inverse of isNowDisplayShowed; for example, a hidden
     * channel (false) calls updateDisplay(id, true).
     */
    @Override
    public void setChannelDisplay(String channelId, ChannelType channelType, boolean isNowDisplayShowed) {
        if (ChannelType.ME.equals(channelType) && isNowDisplayShowed) {
            view.confirmHideChannel(channelId, isNowDisplayShowed);
        } else {
            updateDisplay(channelId, !isNowDisplayShowed);
        }
    }

    @Override
    public boolean isStarred(String channelId) {
        return channelRepository.isStarred(channelId);
    }

    @Override
    public void setNotificationEnabled(String channelId, boolean enable) {
        // Enabling maps to LOUD and disabling maps to NEVER; no other notification level is set
        // from here.
        NotificationType type = enable ? NotificationType.LOUD : NotificationType.NEVER;
        disposables.add(channelRepository.changePushOption(channelId, type)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        StarChannelPresenter2::onPushOptionChanged,
                        this::onError
                ));
    }

    private static void onPushOptionChanged() {
        // 알림 온오프 설정 변경 완료
    }

    @Override
    public void updateSubject(String channelId, String subject) {
        disposables.add(channelRepository.updateTitle(channelId, subject)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        StarChannelPresenter2::onTitleUpdated,
                        this::onError
                ));
    }

    private static void onTitleUpdated() {
        // 제목 변경 완료
    }

    /**
     * Shows the favorite result, then logs one analytics event for currentChannelId. The group
     * variant is logged when the channel resolves to a non-direct type. The direct variant is
     * logged when the filter drops the channel or the lookup completes empty. This subscription
     * has no observeOn and is not added to disposables.
     */
    @Override
    public void setRefreshing(boolean isFavorite) {
        if (null == view) return;

        view.showFavoriteResult(isFavorite);

        channelRepository.getChannel(currentChannelId)
                .filter(StarChannelPresenter2::isGroupChannel)
                .subscribe(
                        channel -> logFavoriteGroupEvent(isFavorite, channel),
                        BaseLog::w,
                        () -> logFavoriteDirectEvent(isFavorite)
                );
    }

    private static boolean isGroupChannel(Channel channel) {
        return channel != null && !ChannelType.DIRECT.equals(channel.getType());
    }

    private static void logFavoriteGroupEvent(boolean isFavorite, Channel channel) {
        AnalyticsHolder.logEvent(
                isFavorite ? EventFavorite.FavoriteGroupChatAdd : EventFavorite.FavoriteGroupChatRemove);
    }

    private static void logFavoriteDirectEvent(boolean isFavorite) {
        AnalyticsHolder.logEvent(
                isFavorite ? EventFavorite.FavoriteDirectChatAdd : EventFavorite.FavoriteDirectChatRemove);
    }

    @Override
    public void showError(int err, String msg) {
        if (null == view) return;

        view.showError(err, msg);
    }

    /**
     * After the first call the field is null, so a second call skips the dispose step and only
     * reassigns null.
     */
    @Override
    public void dispose() {
        if (null != disposables && !disposables.isDisposed()) {
            disposables.dispose();
        }

        disposables = null;
    }

}
