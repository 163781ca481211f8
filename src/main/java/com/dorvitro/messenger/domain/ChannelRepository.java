package com.dorvitro.messenger.domain;

import com.dorvitro.messenger.entity.Channel;
import com.dorvitro.messenger.entity.ChannelMemberRole;
import com.dorvitro.messenger.entity.ChannelType;
import com.dorvitro.messenger.entity.FavoriteChannel;
import com.dorvitro.messenger.entity.FavoriteFolder;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.entity.NotificationType;

import io.reactivex.q;
import io.reactivex.z;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Channel access mixes direct results (boolean, String, void) with reactive ones (q, z, k, a_2).
 */
public interface ChannelRepository {

  io.reactivex.a_2 leave(String channelId);

  q<ChannelEvent> getChannelEvent();

  io.reactivex.k<Channel> getChannel(String channelId);

  z<Channel> fetchChannel(String channelId);

  z<List<Channel>> fetchChannelList();

  z<List<Channel>> getChannelList();

  q<List<Channel>> getChannelsObservable();

  /**
   * Filtered list for one folder. Each include flag controls whether that group of channels is in
   * the result.
   */
  z<List<Channel>> getChannelList(
      String folderId,
      boolean includeArchived,
      boolean includeStarred,
      boolean includeMyself
  );

  z<List<Channel>> getChannelList(String folderId);

  io.reactivex.k<String> getDirectChannel(String memberId);

  z<Integer> getChannelMemberCount(String channelId);

  z<List<Member>> getChannelMembers(String channelId);

  z<List<String>> getChannelMemberIds(String channelId);

  z<Map<String, ChannelMemberRole>> getChannelMembersRole(String channelId);

  z<Boolean> canInvite(String userId, String channelId);

  void addChannel(Object data, boolean isNotify);

  /**
   * eventType is the ChannelEventType reported for this removal.
   */
  void removeChannel(String channelId, ChannelEventType eventType);

  void addFavoriteChannel(String folderId, String index, String channelId);

  void removeChannelMembers(String channelId, Set<String> memberIds, String memberId);

  void updateUnreadCount(String channelId, int unreadCount, int unreadMentionCount);

  void addChannelMember(String channelId, List<String> memberIds, String memberId);

  void updateChannel(
      String channelId, String title, String profileImageUrl, String description,
      String tags, String updatedAt);

  void updateDisplay(String channelId, boolean display);

  z<ChannelType> getChannelType(String channelId);

  z<Boolean> setDisplayIfNotDisplayChannel(String channelId);

  z<String> copyChannel(String channelId, List<String> memberIds);

  void updateTranslateInfo(String channelId, boolean isEnabled);

  void updateLangPreference(String channelId, String language);

  io.reactivex.a_2 updateTitle(String channelId, String title);

  io.reactivex.a_2 updateDescription(String channelId, String description);

  io.reactivex.a_2 uploadProfileImage(String channelId, File profileImage);

  io.reactivex.a_2 changePushOption(String channelId, NotificationType notifyType);

  io.reactivex.a_2 changeTranslateOption(String channelId, boolean isEnabled);

  /**
   * One result for the given channels. The no-argument overload below returns q rather than z.
   */
  z<Integer> getTotalUnreadCount(List<String> channelIds);

  q<Integer> getTotalUnreadCount();

  io.reactivex.a_2 setDisplay(String channelId, boolean isDisplay);

  z<Boolean> checkAccountStorageIsOver();

  z<Boolean> checkTenantStorageIsOver();

  io.reactivex.a_2 inviteMember(String channelId, List<String> memberIds);

  io.reactivex.a_2 setArchive(String channelId, boolean isArchive);

  /**
   * Synchronous lookups, unlike the reactive fetch and get methods above.
   */
  boolean isStarred(String channelId);

  boolean isArchived(String channelId);

  String getFavoriteFolderId(String channelId);

  z<Boolean> hasMention();

  z<Channel> createChannel(
      String title,
      String description,
      String tags,
      List<String> memberIds
  );

  /**
   * Shorter overload, without tags or member ids.
   */
  z<Channel> createChannel(String title, String description);

  /**
   * The flag here is isDisabled, while updateChannelAdminMode takes isEnabled. Pass the value that
   * matches each name.
   */
  io.reactivex.a_2 setAdminMode(String channelId, boolean isDisabled);

  io.reactivex.a_2 setChannelMemberRole(
      String channelId,
      String userId,
      ChannelMemberRole toRole
  );

  void addFavoriteFolder(String folderId, String title, List<FavoriteChannel> channels);

  io.reactivex.a_2 addFavorite(String folderId, String channelId);

  io.reactivex.a_2 removeFavorite(String folderId, String channelId);

  void updateFolderTitle(String folderId, String title);

  io.reactivex.a_2 removeChannelMember(String channelId, Set<String> memberIds);

  void notifyChangeFavoriteChannel(String channelId);

  z<List<FavoriteFolder>> getFavoriteFolderList();

  void setFavorites(List<FavoriteFolder> folders, List<FavoriteChannel> channels);

  q<FavoriteEvent> getFavoriteChannelEvent();

  io.reactivex.a_2 read(String channelId, long seq);

  /**
   * updateSeq below takes the same parameters, so a swapped call still compiles.
   */
  void updateReadSeq(
      String channelId, long seq, int platform, int deviceType, boolean readImmediately);

  void updateSeq(
      String channelId, long seq, int platform, int deviceType, boolean readImmediately);

  /**
   * seq and seq1 are two separate sequence values. Keep the argument order.
   */
  void removeChannelLog(String channelId, long seq, long seq1, int type, int flumeType);

  void registerChannelAdmin(String channelId, String memberId);

  void unregisterChannelAdmin(String channelId, String memberId);

  void updateChannelAdminMode(String channelId, boolean isEnabled, List<String> memberIds);

  void updateChannelArchived(String channelId, boolean flag);

  void updateNotiPreference(String channelId, NotificationType state);

}
