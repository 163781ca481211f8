/*
 * Declares the channel operations the domain layer uses: queries, membership, favorites, unread
 * counts, read sequences and admin settings. Work with no result to hand back is typed
 * Completable. One-shot answers are Single, possibly absent ones are Maybe, and ongoing streams
 * are Observable; getChannelEvent and getFavoriteChannelEvent use Observable for ChannelEvent and
 * FavoriteEvent. The void update methods give callers no completion or error signal at all.
 */
package com.dorvitro.messenger.domain;

import com.dorvitro.messenger.entity.Channel;
import com.dorvitro.messenger.entity.ChannelMemberRole;
import com.dorvitro.messenger.entity.ChannelType;
import com.dorvitro.messenger.entity.FavoriteChannel;
import com.dorvitro.messenger.entity.FavoriteFolder;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.entity.NotificationType;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Channel access mixes direct results (boolean, String, void) with reactive ones (Observable, Single, Maybe, Completable).
 */
public interface ChannelRepository {

  /**
   * Completable gives the caller only completion or an error, never a value.
   */
  io.reactivex.Completable leave(String channelId);

  Observable<ChannelEvent> getChannelEvent();

  /**
   * Unlike fetchChannel's Single, this Maybe can complete with no Channel, so subscribers need an
   * onComplete path for the empty case.
   */
  io.reactivex.Maybe<Channel> getChannel(String channelId);

  Single<Channel> fetchChannel(String channelId);

  Single<List<Channel>> fetchChannelList();

  Single<List<Channel>> getChannelList();

  /**
   * An Observable can emit many lists over time, whereas the Single list methods emit one list or
   * an error.
   */
  Observable<List<Channel>> getChannelsObservable();

  Single<List<Channel>> getChannelList(
      String folderId,
      boolean includeArchived,
      boolean includeStarred,
      boolean includeMyself
  );

  Single<List<Channel>> getChannelList(String folderId);

  io.reactivex.Maybe<String> getDirectChannel(String memberId);

  Single<Integer> getChannelMemberCount(String channelId);

  Single<List<Member>> getChannelMembers(String channelId);

  Single<List<String>> getChannelMemberIds(String channelId);

  Single<Map<String, ChannelMemberRole>> getChannelMembersRole(String channelId);

  Single<Boolean> canInvite(String userId, String channelId);

  /**
   * data is typed Object, so nothing in this signature limits what callers pass; the
   * implementation decides what it accepts.
   */
  void addChannel(Object data, boolean isNotify);

  void removeChannel(String channelId, ChannelEventType eventType);

  /**
   * index is a String here, while FavoriteEvent reports positions as int.
   */
  void addFavoriteChannel(String folderId, String index, String channelId);

  /**
   * Void and taking an extra memberId, unlike removeChannelMember, which returns Completable.
   */
  void removeChannelMembers(String channelId, Set<String> memberIds, String memberId);

  void updateUnreadCount(String channelId, int unreadCount, int unreadMentionCount);

  void addChannelMember(String channelId, List<String> memberIds, String memberId);

  /**
   * Six String parameters in a row, updatedAt included, so a swapped argument still compiles; keep
   * the declared order.
   */
  void updateChannel(
      String channelId, String title, String profileImageUrl, String description,
      String tags, String updatedAt);

  void updateDisplay(String channelId, boolean display);

  Single<ChannelType> getChannelType(String channelId);

  Single<Boolean> setDisplayIfNotDisplayChannel(String channelId);

  Single<String> copyChannel(String channelId, List<String> memberIds);

  void updateTranslateInfo(String channelId, boolean isEnabled);

  void updateLangPreference(String channelId, String language);

  io.reactivex.Completable updateTitle(String channelId, String title);

  io.reactivex.Completable updateDescription(String channelId, String description);

  io.reactivex.Completable uploadProfileImage(String channelId, File profileImage);

  io.reactivex.Completable changePushOption(String channelId, NotificationType notifyType);

  io.reactivex.Completable changeTranslateOption(String channelId, boolean isEnabled);

  /**
   * One result for the given channels. The no-argument overload below returns Observable rather than Single.
   */
  Single<Integer> getTotalUnreadCount(List<String> channelIds);

  Observable<Integer> getTotalUnreadCount();

  /**
   * Completable version; updateDisplay takes the same arguments but returns void.
   */
  io.reactivex.Completable setDisplay(String channelId, boolean isDisplay);

  Single<Boolean> checkAccountStorageIsOver();

  Single<Boolean> checkTenantStorageIsOver();

  io.reactivex.Completable inviteMember(String channelId, List<String> memberIds);

  io.reactivex.Completable setArchive(String channelId, boolean isArchive);

  boolean isStarred(String channelId);

  boolean isArchived(String channelId);

  String getFavoriteFolderId(String channelId);

  Single<Boolean> hasMention();

  /**
   * Creates a channel from a title, description and member list; the two-argument overload below
   * takes a single memberId instead.
   */
  Single<Channel> createChannel(
      String orgId,
      String title,
      String description,
      List<String> memberIds
  );

  /**
   * The direct channel with the member.
   */
  Single<Channel> createChannel(String orgId, String memberId);

  /**
   * The flag here is named isDisabled, while updateChannelAdminMode names its flag isEnabled;
   * check which sense true carries before passing one to the other.
   */
  io.reactivex.Completable setAdminMode(String channelId, boolean isDisabled);

  io.reactivex.Completable setChannelMemberRole(
      String channelId,
      String userId,
      ChannelMemberRole toRole
  );

  void addFavoriteFolder(String folderId, String title, List<FavoriteChannel> channels);

  io.reactivex.Completable addFavorite(String folderId, String channelId);

  io.reactivex.Completable removeFavorite(String folderId, String channelId);

  void updateFolderTitle(String folderId, String title);

  io.reactivex.Completable removeChannelMember(String channelId, Set<String> memberIds);

  void notifyChangeFavoriteChannel(String channelId);

  Single<List<FavoriteFolder>> getFavoriteFolderList();

  void setFavorites(List<FavoriteFolder> folders, List<FavoriteChannel> channels);

  Observable<FavoriteEvent> getFavoriteChannelEvent();

  io.reactivex.Completable read(String channelId, long seq);

  /**
   * updateReadSeq and updateSeq share one signature, so only the method name tells them apart;
   * platform and deviceType are adjacent ints that swap silently.
   */
  void updateReadSeq(
      String channelId, long seq, int platform, int deviceType, boolean readImmediately);

  void updateSeq(
      String channelId, long seq, int platform, int deviceType, boolean readImmediately);

  /**
   * startSeq and lastSeq are two separate sequence values. Keep the argument order.
   */
  void removeChannelLog(String channelId, long startSeq, long lastSeq, int unreadCount, int mentionCount);

  void registerChannelAdmin(String channelId, String memberId);

  void unregisterChannelAdmin(String channelId, String memberId);

  void updateChannelAdminMode(String channelId, boolean isEnabled, List<String> memberIds);

  void updateChannelArchived(String channelId, boolean flag);

  void updateNotiPreference(String channelId, NotificationType state);

}
