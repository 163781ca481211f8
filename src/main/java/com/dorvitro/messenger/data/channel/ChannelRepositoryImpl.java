package com.dorvitro.messenger.data.channel;

import android.graphics.Color;
import android.text.TextUtils;

import com.dorvitro.messenger.data.Favorites;
import com.dorvitro.messenger.data.api.response.ResponseChannel;
import com.dorvitro.messenger.data.api.response.ResponseChannelMemberRole;
import com.dorvitro.messenger.data.member.MessengerMemberMapper;
import com.dorvitro.messenger.domain.ChannelEvent;
import com.dorvitro.messenger.domain.ChannelEventType;
import com.dorvitro.messenger.domain.ChannelRepository;
import com.dorvitro.messenger.domain.FavoriteEvent;
import com.dorvitro.messenger.domain.MemberRepository;
import com.dorvitro.messenger.entity.Channel;
import com.dorvitro.messenger.entity.ChannelFlag;
import com.dorvitro.messenger.entity.ChannelMemberRole;
import com.dorvitro.messenger.entity.ChannelType;
import com.dorvitro.messenger.entity.FavoriteChannel;
import com.dorvitro.messenger.entity.FavoriteFolder;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.entity.NotificationType;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Channels of one account: reads come from the local store, server calls refresh it, and every
 * local change is announced on the channel event stream. Favourites are kept in memory by the
 * FavorityRepository and persisted with the channels.
 */
public class ChannelRepositoryImpl implements ChannelRepository {

    private final ChannelLocalDataSource localDataSource;
    private final ChannelRemoteDataSource remoteDataSource;
    private final MemberRepository memberRepository;
    private final FavorityRepository favorityRepository;
    private final String myMemberId;

    private final Subject<ChannelEvent> channelEventPublisher = PublishSubject.<ChannelEvent>create().toSerialized();
    private final Subject<List<Channel>> channelsPublisher = BehaviorSubject.<List<Channel>>create().toSerialized();
    private final Subject<Integer> totalUnreadCountPublisher = BehaviorSubject.<Integer>create().toSerialized();
    private final AtomicBoolean favoritesLoaded = new AtomicBoolean(false);

    private final FetchChannelListComparator fetchChannelListComparator = new FetchChannelListComparator(this);
    private final GetChannelListComparator getChannelListComparator = new GetChannelListComparator(this);

    public ChannelRepositoryImpl(ChannelLocalDataSource localDataSource,
                                 ChannelRemoteDataSource remoteDataSource,
                                 MemberRepository memberRepository,
                                 FavorityRepository favorityRepository,
                                 String myMemberId) {
        this.localDataSource = localDataSource;
        this.remoteDataSource = remoteDataSource;
        this.memberRepository = memberRepository;
        this.favorityRepository = favorityRepository;
        this.myMemberId = myMemberId;
    }

    /**
     * Most recently updated first.
     */
    public int compareChannelsForFetchChannelList(Channel channelA, Channel channelB) {
        return Long.compare(channelB.getUpdatedAt(), channelA.getUpdatedAt());
    }

    public int compareChannelsForGetChannelList(Channel channelA, Channel channelB) {
        return compareChannelsForFetchChannelList(channelA, channelB);
    }

    // ------
    // reads
    // ------

    @Override
    public Observable<ChannelEvent> getChannelEvent() {
        return channelEventPublisher.hide();
    }

    @Override
    public Maybe<Channel> getChannel(String channelId) {
        return localDataSource.getChannel(channelId);
    }

    /**
     * The server copy replaces the stored one, except that a newer local read position is kept.
     */
    @Override
    public Single<Channel> fetchChannel(String channelId) {
        return remoteDataSource.fetchChannel(channelId)
                .flatMap(this::toChannelWithMembers)
                .flatMap(fetched -> localDataSource.getChannel(channelId)
                        .map(stored -> keepNewerReadState(fetched, stored))
                        .defaultIfEmpty(fetched)
                        .toSingle())
                .doOnSuccess(localDataSource::addOrUpdate);
    }

    /**
     * Replaces the stored channel list and favourites with the server's.
     */
    @Override
    public Single<List<Channel>> fetchChannelList() {
        return remoteDataSource.fetchChannel()
                .flatMap(entry -> loadMembersOf(entry.getKey())
                        .andThen(Single.fromCallable(() -> {
                            List<Channel> channels = new ArrayList<>();
                            for (ResponseChannel response : entry.getKey()) {
                                channels.add(toChannel(response));
                            }
                            Collections.sort(channels, fetchChannelListComparator);
                            applyFavorites(entry.getValue());
                            return channels;
                        })))
                .flatMap(channels -> localDataSource.clearAndAddAll(channels).toSingleDefault(channels))
                .doOnSuccess(channels -> {
                    channelsPublisher.onNext(channels);
                    publishTotalUnreadCount();
                });
    }

    @Override
    public Single<List<Channel>> getChannelList() {
        return loadFavorites()
                .andThen(localDataSource.getChannelList())
                .map(this::sortForGet)
                .doOnSuccess(channelsPublisher::onNext);
    }

    @Override
    public Observable<List<Channel>> getChannelsObservable() {
        return channelsPublisher.hide();
    }

    /**
     * Without a query, channels hidden from the list are left out; while searching they are kept
     * when their title matches.
     */
    @Override
    public Single<List<Channel>> getChannelList(String query, boolean includeArchived, boolean includeStarred, boolean includeMyself) {
        final boolean searching = !TextUtils.isEmpty(query);
        return loadFavorites()
                .andThen(localDataSource.getChannelList())
                .map(channels -> {
                    List<Channel> result = new ArrayList<>();
                    for (Channel channel : channels) {
                        if (searching ? !matches(channel, query) : !channel.isDisplayed()) {
                            continue;
                        }
                        if (!includeArchived && channel.isArchived()) {
                            continue;
                        }
                        if (!includeStarred && favorityRepository.isStarred(channel.getChannelId())) {
                            continue;
                        }
                        if (!includeMyself && isMyChannel(channel)) {
                            continue;
                        }
                        result.add(channel);
                    }
                    return sortForGet(result);
                });
    }

    @Override
    public Single<List<Channel>> getChannelList(String query) {
        return getChannelList(query, true, true, true);
    }

    @Override
    public Maybe<String> getDirectChannel(String memberId) {
        return localDataSource.getDirectChannel(memberId).map(Channel::getChannelId);
    }

    @Override
    public Single<Integer> getChannelMemberCount(String channelId) {
        return loadChannel(channelId).map(channel -> channel.getMembers().size());
    }

    @Override
    public Single<List<Member>> getChannelMembers(String channelId) {
        return getChannelMemberIds(channelId)
                .flatMap(memberIds -> loadMembers(memberIds).andThen(Single.fromCallable(() -> {
                    List<Member> members = new ArrayList<>();
                    for (String memberId : memberIds) {
                        Member member = memberRepository.getMember(memberId);
                        if (member != null) {
                            members.add(member);
                        }
                    }
                    return members;
                })));
    }

    @Override
    public Single<List<String>> getChannelMemberIds(String channelId) {
        return loadChannel(channelId).map(channel -> new ArrayList<>(channel.getMembers()));
    }

    @Override
    public Single<Map<String, ChannelMemberRole>> getChannelMembersRole(String channelId) {
        return remoteDataSource.getMemberRoles(channelId).map(roles -> {
            Map<String, ChannelMemberRole> memberRoles = new HashMap<>();
            for (ResponseChannelMemberRole.MemberRole role : roles) {
                memberRoles.put(role.getMemberId(), MessengerMemberMapper.getChannelMemberRole(role.getRole()));
            }
            return memberRoles;
        });
    }

    /**
     * In a channel where only admins manage members, only its admins and creator may invite.
     */
    @Override
    public Single<Boolean> canInvite(String channelId, String memberId) {
        return loadChannel(channelId).flatMap(channel -> {
            if (!channel.isAdminUsage()) {
                return Single.just(true);
            }
            return getChannelMembersRole(channelId).map(roles -> {
                ChannelMemberRole role = roles.get(memberId);
                return role == ChannelMemberRole.ADMIN || role == ChannelMemberRole.CREATOR;
            });
        });
    }

    @Override
    public Single<ChannelType> getChannelType(String channelId) {
        return loadChannel(channelId).map(Channel::getType);
    }

    /**
     * Sum over the stored channels, leaving out archived channels and the given ones.
     */
    @Override
    public Single<Integer> getTotalUnreadCount(List<String> channelIds) {
        return localDataSource.getChannelList().flatMap(channels -> {
            Set<String> excluded = new HashSet<>(channelIds);
            for (Channel channel : channels) {
                if (channel.isArchived()) {
                    excluded.add(channel.getChannelId());
                }
            }
            return localDataSource.getTotalUnreadCount(excluded);
        });
    }

    @Override
    public Observable<Integer> getTotalUnreadCount() {
        return totalUnreadCountPublisher.hide()
                .doOnSubscribe(disposable -> publishTotalUnreadCount())
                .distinctUntilChanged();
    }

    @Override
    public Single<Boolean> checkAccountStorageIsOver() {
        return remoteDataSource.getAccountStorageUsage().map(usage -> usage.over);
    }

    @Override
    public Single<Boolean> checkTenantStorageIsOver() {
        return remoteDataSource.getTenantStorageUsage()
                .map(usage -> usage.responseTenant != null && usage.responseTenant.over);
    }

    @Override
    public boolean isStarred(String channelId) {
        return favorityRepository.isStarred(channelId);
    }

    @Override
    public boolean isArchived(String channelId) {
        return localDataSource.getChannel(channelId).map(Channel::isArchived).blockingGet(false);
    }

    @Override
    public String getFavoriteFolderId(String channelId) {
        return favorityRepository.getFavoriteFolderId(channelId);
    }

    @Override
    public Single<Boolean> hasMention() {
        return localDataSource.hasMention();
    }

    /**
     * Each favourite channel carries its stored channel.
     */
    @Override
    public Single<List<FavoriteFolder>> getFavoriteFolderList() {
        return loadFavorites()
                .andThen(favorityRepository.getFavoriteFolderList())
                .flatMap(folders -> localDataSource.getChannelList().map(channels -> {
                    Map<String, Channel> channelMap = new HashMap<>();
                    for (Channel channel : channels) {
                        channelMap.put(channel.getChannelId(), channel);
                    }
                    for (FavoriteFolder folder : folders) {
                        if (folder.getChannels() == null) {
                            continue;
                        }
                        for (FavoriteChannel favoriteChannel : folder.getChannels()) {
                            favoriteChannel.setChannel(channelMap.get(favoriteChannel.getChannelId()));
                        }
                    }
                    return folders;
                }));
    }

    @Override
    public Observable<FavoriteEvent> getFavoriteChannelEvent() {
        return favorityRepository.getFavoriteEvent();
    }

    // ------
    // server changes
    // ------

    @Override
    public Completable leave(String channelId) {
        return remoteDataSource.leave(channelId)
                .doOnComplete(() -> removeChannel(channelId, ChannelEventType.LEAVED));
    }

    /**
     * The two-argument form opens a direct channel of the tenant orgId with memberId.
     */
    @Override
    public Single<Channel> createChannel(String orgId, String memberId) {
        return remoteDataSource.createChannel(orgId, memberId).flatMap(this::storeCreatedChannel);
    }

    @Override
    public Single<Channel> createChannel(String orgId, String title, String description, List<String> memberIds) {
        return remoteDataSource.createChannel(orgId, title, description, memberIds).flatMap(this::storeCreatedChannel);
    }

    private Single<Channel> storeCreatedChannel(ResponseChannel response) {
        return toChannelWithMembers(response).doOnSuccess(channel -> {
            localDataSource.addOrUpdate(channel);
            publish(channel, ChannelEventType.CHANNEL_ADDED);
        });
    }

    @Override
    public Single<String> copyChannel(String channelId, List<String> memberIds) {
        return remoteDataSource.copyChannel(channelId);
    }

    @Override
    public Completable updateTitle(String channelId, String title) {
        return remoteDataSource.updateTitle(channelId, title)
                .doOnComplete(() -> updateLocalChannel(channelId,
                        channel -> applySubject(channel, title.trim()), ChannelEventType.CHANNEL_UPDATED));
    }

    @Override
    public Completable updateDescription(String channelId, String description) {
        return remoteDataSource.updateDescription(channelId, description)
                .doOnComplete(() -> updateLocalChannel(channelId,
                        channel -> channel.setDescription(description), ChannelEventType.CHANNEL_UPDATED));
    }

    @Override
    public Completable uploadProfileImage(String channelId, File profileImage) {
        return remoteDataSource.uploadProfileImage(channelId, profileImage);
    }

    @Override
    public Completable changePushOption(String channelId, NotificationType notifyType) {
        return remoteDataSource.changePushOption(channelId, notifyType)
                .doOnComplete(() -> updateNotiPreference(channelId, notifyType));
    }

    @Override
    public Completable changeTranslateOption(String channelId, boolean isEnabled) {
        return remoteDataSource.changeTranslateOption(channelId, isEnabled)
                .doOnComplete(() -> updateTranslateInfo(channelId, isEnabled));
    }

    @Override
    public Completable setDisplay(String channelId, boolean isDisplay) {
        return remoteDataSource.setDisplay(channelId, isDisplay)
                .doOnComplete(() -> updateDisplay(channelId, isDisplay));
    }

    @Override
    public Completable inviteMember(String channelId, List<String> memberIds) {
        return remoteDataSource.inviteMember(channelId, memberIds)
                .doOnComplete(() -> addChannelMember(channelId, memberIds, myMemberId));
    }

    @Override
    public Completable removeChannelMember(String channelId, Set<String> memberIds) {
        return remoteDataSource.removeChannelMember(channelId, memberIds)
                .doOnComplete(() -> removeChannelMembers(channelId, memberIds, myMemberId));
    }

    @Override
    public Completable setArchive(String channelId, boolean isArchive) {
        return remoteDataSource.setArchive(channelId, isArchive)
                .doOnComplete(() -> updateChannelArchived(channelId, isArchive));
    }

    @Override
    public Completable setAdminMode(String channelId, boolean adminOnly) {
        return remoteDataSource.setAdminMode(channelId, adminOnly);
    }

    @Override
    public Completable setChannelMemberRole(String channelId, String memberId, ChannelMemberRole toRole) {
        return remoteDataSource.setMemberRole(channelId, memberId, toRole);
    }

    /**
     * The arguments go to the server in the order given; the favourites are then read back.
     */
    @Override
    public Completable addFavorite(String channelId, String memberId) {
        return remoteDataSource.addFavorite(channelId, memberId).andThen(refreshFavorites());
    }

    @Override
    public Completable removeFavorite(String favoriteId, String memberId) {
        return remoteDataSource.removeFavorite(favoriteId, memberId).andThen(refreshFavorites());
    }

    private Completable refreshFavorites() {
        return remoteDataSource.fetchChannel()
                .doOnSuccess(entry -> applyFavorites(entry.getValue()))
                .ignoreElement();
    }

    @Override
    public Completable read(String channelId, long seq) {
        return remoteDataSource.read(channelId, seq)
                .doOnSuccess(read -> updateCount(channelId, read.readSeq, read.unreadCount, read.mentionCount))
                .ignoreElement();
    }

    // ------
    // changes pushed by the server
    // ------

    /**
     * data is a ResponseChannel from the server or a Channel already mapped.
     */
    @Override
    public void addChannel(Object data, boolean isNotify) {
        Single<Channel> channel;
        if (data instanceof ResponseChannel) {
            channel = toChannelWithMembers((ResponseChannel) data);
        } else if (data instanceof Channel) {
            channel = Single.just((Channel) data);
        } else {
            return;
        }
        channel.subscribe(added -> {
            localDataSource.addOrUpdate(added);
            if (isNotify) {
                publish(added, ChannelEventType.CHANNEL_ADDED);
            }
            publishTotalUnreadCount();
        }, BaseLog::w);
    }

    @Override
    public void removeChannel(String channelId, ChannelEventType eventType) {
        localDataSource.getChannel(channelId).subscribe(channel -> {
            localDataSource.remove(channelId);
            publish(channel, eventType);
            publishTotalUnreadCount();
        }, BaseLog::w);
    }

    @Override
    public void addChannelMember(String channelId, List<String> memberIds, String memberId) {
        updateLocalChannel(channelId, channel -> {
            List<String> members = new ArrayList<>(channel.getMembers());
            for (String id : memberIds) {
                if (!members.contains(id)) {
                    members.add(id);
                }
            }
            channel.setMembers(members);
            refreshGroupTitle(channel, memberId);
        }, ChannelEventType.MEMBER_ADDED);
    }

    @Override
    public void removeChannelMembers(String channelId, Set<String> memberIds, String memberId) {
        updateLocalChannel(channelId, channel -> {
            List<String> members = new ArrayList<>(channel.getMembers());
            members.removeAll(memberIds);
            channel.setMembers(members);
            refreshGroupTitle(channel, memberId);
        }, ChannelEventType.MEMBER_REMOVED);
    }

    @Override
    public void updateChannel(String channelId, String title, String description, String colorCode,
                              String originImageId, String thumbnailImageId) {
        updateLocalChannel(channelId, channel -> {
            applySubject(channel, title);
            channel.setDescription(description);
            channel.setColor(parseColor(colorCode));
            channel.setOriginImageId(originImageId);
            channel.setThumbnailImageId(thumbnailImageId);
        }, ChannelEventType.CHANNEL_UPDATED);
    }

    @Override
    public void updateDisplay(String channelId, boolean display) {
        updateLocalChannel(channelId, channel -> channel.setDisplayed(display), ChannelEventType.CHANNEL_UPDATED);
    }

    /**
     * A stored channel hidden from the list is shown again; true tells the caller it was hidden.
     */
    @Override
    public Single<Boolean> setDisplayIfNotDisplayChannel(String channelId) {
        return localDataSource.getChannel(channelId)
                .map(channel -> {
                    if (channel.isDisplayed()) {
                        return false;
                    }
                    channel.setDisplayed(true);
                    localDataSource.addOrUpdate(channel);
                    publish(channel, ChannelEventType.CHANNEL_ADDED);
                    return true;
                })
                .toSingle(false);
    }

    @Override
    public void updateTranslateInfo(String channelId, boolean isEnabled) {
        updateLocalChannel(channelId, channel -> channel.setTranslationEnabled(isEnabled), ChannelEventType.TRANSLATE_CHANGED);
    }

    @Override
    public void updateLangPreference(String channelId, String language) {
        updateLocalChannel(channelId, channel -> channel.setLanguage(language), ChannelEventType.LANGUAGE_CHANGED);
    }

    @Override
    public void updateNotiPreference(String channelId, NotificationType state) {
        updateLocalChannel(channelId, channel -> channel.setNotificationType(state), ChannelEventType.NOTIFICATION_CHANGED);
    }

    @Override
    public void updateChannelArchived(String channelId, boolean flag) {
        updateLocalChannel(channelId, channel -> channel.setFlag(flag ? ChannelFlag.ARCHIVED : ChannelFlag.NORMAL),
                flag ? ChannelEventType.CHANNEL_ARCHIVED : ChannelEventType.CHANNEL_UNARCHIVED);
    }

    @Override
    public void registerChannelAdmin(String channelId, String memberId) {
        updateLocalChannel(channelId, channel -> {
            List<String> admins = channel.getAdmins() == null ? new ArrayList<>() : new ArrayList<>(channel.getAdmins());
            if (!admins.contains(memberId)) {
                admins.add(memberId);
            }
            channel.setAdmins(admins);
        }, ChannelEventType.ADMIN_REGISTERED);
    }

    @Override
    public void unregisterChannelAdmin(String channelId, String memberId) {
        updateLocalChannel(channelId, channel -> {
            List<String> admins = channel.getAdmins() == null ? new ArrayList<>() : new ArrayList<>(channel.getAdmins());
            admins.remove(memberId);
            channel.setAdmins(admins);
        }, ChannelEventType.ADMIN_UNREGISTERED);
    }

    @Override
    public void updateChannelAdminMode(String channelId, boolean isEnabled, List<String> memberIds) {
        updateLocalChannel(channelId, channel -> {
            channel.setAdminUsage(isEnabled);
            channel.setAdmins(memberIds == null ? new ArrayList<>() : new ArrayList<>(memberIds));
        }, ChannelEventType.ADMIN_MODE_CHANGED);
    }

    /**
     * My own read position changes the channel's counts; another member's is only announced.
     */
    @Override
    public void updateReadSeq(String channelId, long readSeq, int unreadCount, int mentionCount, boolean isMe) {
        if (isMe) {
            updateCount(channelId, readSeq, unreadCount, mentionCount);
        } else {
            localDataSource.getChannel(channelId)
                    .subscribe(channel -> publish(channel, ChannelEventType.MEMBER_READ_SEQ_UPDATED), BaseLog::w);
        }
    }

    /**
     * A new message: the channel takes its seq and counts, and moves to the top of the list unless
     * the message is a system message. A channel not stored yet is fetched and added.
     */
    @Override
    public void updateSeq(String channelId, long seq, int unreadCount, int mentionCount, boolean isSystemMessage) {
        localDataSource.getChannel(channelId).subscribe(channel -> {
            channel.setSeq(Math.max(channel.getSeq(), seq));
            channel.setUnreadCount(unreadCount);
            channel.setMentionCount(mentionCount);
            if (!isSystemMessage) {
                channel.setUpdatedAt(System.currentTimeMillis());
            }
            localDataSource.addOrUpdate(channel);
            publish(channel, ChannelEventType.UNREAD_COUNT_CHANGED);
            if (!isSystemMessage) {
                publish(channel, ChannelEventType.CHANNEL_SORTED);
            }
            publishTotalUnreadCount();
        }, BaseLog::w, () -> fetchChannel(channelId).subscribe(channel -> addChannel(channel, true), BaseLog::w));
    }

    @Override
    public void updateUnreadCount(String channelId, int unreadCount, int mentionCount) {
        localDataSource.getChannel(channelId)
                .subscribe(channel -> updateCount(channelId, channel.getReadSeq(), unreadCount, mentionCount), BaseLog::w);
    }

    /**
     * Messages from startSeq to lastSeq were deleted; the counts sent with the deletion apply.
     */
    @Override
    public void removeChannelLog(String channelId, long startSeq, long lastSeq, int unreadCount, int mentionCount) {
        updateUnreadCount(channelId, unreadCount, mentionCount);
    }

    // ------
    // favourites pushed by the server
    // ------

    @Override
    public void addFavoriteChannel(String folderId, String channelId, String memberId) {
        favorityRepository.addFavoriteChannel(folderId, channelId, memberId);
        saveFavorites();
    }

    @Override
    public void addFavoriteFolder(String folderId, String title, List<FavoriteChannel> channels) {
        favorityRepository.addFavoriteFolder(folderId, title, channels == null ? new ArrayList<>() : channels);
        saveFavorites();
    }

    @Override
    public void updateFolderTitle(String folderId, String title) {
        favorityRepository.updateFolderTitle(folderId, title);
        saveFavorites();
    }

    @Override
    public void setFavorites(List<FavoriteFolder> folders, List<FavoriteChannel> channels) {
        favoritesLoaded.set(true);
        favorityRepository.setFavorites(folders, channels);
        saveFavorites();
    }

    @Override
    public void notifyChangeFavoriteChannel(String channelId) {
        favorityRepository.notifyChangeFavoriteChannel(channelId);
    }

    // ------
    // helpers
    // ------

    private Single<Channel> loadChannel(String channelId) {
        return localDataSource.getChannel(channelId).switchIfEmpty(fetchChannel(channelId));
    }

    private void updateLocalChannel(String channelId, Consumer<Channel> change, ChannelEventType eventType) {
        localDataSource.getChannel(channelId).subscribe(channel -> {
            change.accept(channel);
            localDataSource.addOrUpdate(channel);
            publish(channel, eventType);
            publishTotalUnreadCount();
        }, BaseLog::w);
    }

    private void updateCount(String channelId, long readSeq, int unreadCount, int mentionCount) {
        localDataSource.updateCount(channelId, readSeq, mentionCount, unreadCount);
        localDataSource.getChannel(channelId)
                .subscribe(channel -> publish(channel, ChannelEventType.UNREAD_COUNT_CHANGED), BaseLog::w);
        publishTotalUnreadCount();
    }

    private void publish(Channel channel, ChannelEventType eventType) {
        channelEventPublisher.onNext(new ChannelEvent(channel, eventType));
    }

    private void publishTotalUnreadCount() {
        getTotalUnreadCount(Collections.emptyList()).subscribe(totalUnreadCountPublisher::onNext, BaseLog::w);
    }

    private List<Channel> sortForGet(List<Channel> channels) {
        List<Channel> sorted = new ArrayList<>(channels);
        Collections.sort(sorted, getChannelListComparator);
        return sorted;
    }

    private boolean isMyChannel(Channel channel) {
        return ChannelType.ME.equals(channel.getType()) || channel.getChannelId().equals(myMemberId);
    }

    private static boolean matches(Channel channel, String query) {
        String title = channel.getTitle();
        return title != null && title.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT));
    }

    /**
     * Group and subject channels change type with their title; an untitled group is named after
     * its members.
     */
    private void applySubject(Channel channel, String title) {
        channel.setSubject(title);
        if (ChannelType.GROUP.equals(channel.getType()) || ChannelType.SUBJECT.equals(channel.getType())) {
            channel.setType(TextUtils.isEmpty(title) ? ChannelType.GROUP : ChannelType.SUBJECT);
            channel.setTitle(title);
            channel.setTitle(Mapper.createChannelTitle(channel, myMemberId, memberRepository));
        }
    }

    private void refreshGroupTitle(Channel channel, String memberId) {
        if (ChannelType.GROUP.equals(channel.getType())) {
            channel.setTitle(Mapper.createChannelTitle(channel, memberId == null ? myMemberId : memberId, memberRepository));
        }
    }

    private static int parseColor(String colorCode) {
        try {
            return Color.parseColor(colorCode);
        } catch (Exception e) {
            return 0;
        }
    }

    private static Channel keepNewerReadState(Channel fetched, Channel stored) {
        if (stored.getReadSeq() > fetched.getReadSeq()) {
            fetched.setSeq(Math.max(stored.getSeq(), fetched.getSeq()));
            fetched.setReadSeq(stored.getReadSeq());
            fetched.setUnreadCount(stored.getUnreadCount());
            fetched.setMentionCount(stored.getMentionCount());
        }
        return fetched;
    }

    private Single<Channel> toChannelWithMembers(ResponseChannel response) {
        return loadMembersOf(Collections.singletonList(response)).andThen(Single.fromCallable(() -> toChannel(response)));
    }

    /**
     * A direct channel also records its opponent, so member status changes find the channel.
     */
    private Channel toChannel(ResponseChannel response) {
        Channel channel = Mapper.convert(response, myMemberId, memberRepository);
        if (ChannelType.DIRECT.equals(channel.getType())) {
            memberRepository.addDirectChannelMember(channel.getOpponentMemberId(), channel.getChannelId());
        }
        return channel;
    }

    /**
     * Loads the members that name the channels (direct opponents, members of untitled channels)
     * so their titles can be built: first from the member store, then from the server.
     */
    private Completable loadMembersOf(List<ResponseChannel> responses) {
        Set<String> memberIds = new HashSet<>();
        memberIds.add(myMemberId);
        for (ResponseChannel response : responses) {
            if (!TextUtils.isEmpty(response.getOpponentId())) {
                memberIds.add(response.getOpponentId());
            }
            if (TextUtils.isEmpty(response.getTitle()) && response.getMembers() != null) {
                memberIds.addAll(response.getMembers());
            }
        }
        return loadMembers(memberIds);
    }

    private Completable loadMembers(Iterable<String> ids) {
        Set<String> memberIds = new HashSet<>();
        for (String id : ids) {
            if (id != null) {
                memberIds.add(id);
            }
        }
        Set<String> unknownIds = memberRepository.getUnknownMemberIds(memberIds);
        if (unknownIds.isEmpty()) {
            return Completable.complete();
        }
        return memberRepository.getMember(unknownIds)
                .flatMap(stored -> memberRepository.fetchMember(memberRepository.getUnknownMemberIds(unknownIds)))
                .ignoreElement()
                .onErrorComplete();
    }

    /**
     * Loads the stored favourites once, unless the server's arrived first.
     */
    private Completable loadFavorites() {
        if (favoritesLoaded.get()) {
            return Completable.complete();
        }
        return localDataSource.getFavorite()
                .doOnSuccess(favorites -> {
                    if (!favoritesLoaded.getAndSet(true)) {
                        favorityRepository.setFavorites(favorites.getFolders(), favorites.getChannels());
                    }
                })
                .ignoreElement();
    }

    private void applyFavorites(Favorites favorites) {
        favoritesLoaded.set(true);
        favorityRepository.setFavorites(
                favorites == null ? null : favorites.getFolders(),
                favorites == null ? null : favorites.getChannels());
        localDataSource.addFavorite(favorites);
    }

    /**
     * Writes the favourites held in memory to the local store; the folder with an empty id holds
     * the favourites outside any folder.
     */
    private void saveFavorites() {
        favorityRepository.getFavoriteFolderList().subscribe(folders -> {
            Favorites favorites = new Favorites();
            for (FavoriteFolder folder : folders) {
                if (TextUtils.isEmpty(folder.getId())) {
                    favorites.getChannels().addAll(folder.getChannels());
                } else {
                    favorites.getFolders().add(folder);
                }
            }
            localDataSource.addFavorite(favorites);
        }, BaseLog::w);
    }
}
