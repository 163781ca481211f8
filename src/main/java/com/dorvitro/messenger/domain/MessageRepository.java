/*
 * Declares message operations for a channel: paging fetches, sends, replies, resends, forwards,
 * edits and deletes. It also streams MessageEvent, MeteringError and in-app Message notifications.
 * init and deinit take a channel id, while getMessageList, getFirstMessageSeq and
 * getLastMessageSeq take none, so their answer rests on state held by the implementation rather
 * than on an argument.
 */
package com.dorvitro.messenger.domain;

import com.dorvitro.messenger.analytics.EventTracker;
import com.dorvitro.messenger.entity.ChannelType;
import com.dorvitro.messenger.entity.message.Message;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.io.File;
import java.util.List;

public interface MessageRepository {
  void init(String channelId);

  void deinit(String channelId);

  long getLastMessageSeq();

  long getFirstMessageSeq();

  void updateMemberReadSeq(String channelId, String userId, long seq);

  void removeMember(String userId);

  Observable<MessageEvent> getMessageEvent();

  void event(MessageEvent event);

  List<Message> getMessageList();

  Single<Boolean> hasMessage();

  /**
   * fetchMessage and getMessage each have a long seq overload and a String include overload, with
   * the same MessageQueryType and count arguments.
   */
  Single<List<Message>> fetchMessage(
      String channelId, MessageQueryType type, long seq, int count);

  Single<List<Message>> fetchMessageForUpdate(
      String channelId, MessageQueryType type, long seq, int count);

  Single<List<Message>> fetchMessage(
      String channelId, MessageQueryType type, String include, int count);

  Single<List<Message>> getMessage(
      String channelId, MessageQueryType type, long seq, int count);

  Single<List<Message>> getMessage(
      String channelId, MessageQueryType type, String include, int count);

  Single<Boolean> isUploadable(String channelId, String path);

  io.reactivex.Completable sendSticker(
      String channelId, long packId, String stickerId, String text);

  io.reactivex.Completable editMessage(
      String channelId, String messageId, String text);

  /**
   * resendFile takes no channel id, unlike sendFiles and replyFile.
   */
  io.reactivex.Completable resendFile(Message message, File file, ChannelType channelType, EventTracker eventTracker);

  io.reactivex.Completable replyFile(
      String channelId,
      Message message,
      File file,
      ChannelType channelType,
      EventTracker eventTracker
  );

  io.reactivex.Completable sendFiles(String channelId, List<File> fileList, ChannelType channelType, EventTracker eventTracker);

  io.reactivex.Completable sendMessage(String channelId, String text, String mimeType);

  io.reactivex.Completable resendRepliedSticker(Message message, String channelId, long packId, String stickerId);

  io.reactivex.Completable sendNotificationMessage(String channelId, String extra, String key);

  /**
   * This overload returns void, so the caller gets no completion or error, unlike the Completable
   * sendMessage above.
   */
  void sendMessage(Message message);

  io.reactivex.Completable replyMessage(String channelId, Message message, String text, String mimeType);

  /**
   * Message comes before channelId here, the reverse of replyFile, so check the order when
   * switching between reply and resend calls.
   */
  io.reactivex.Completable resendRepliedFile(
      Message message,
      String channelId,
      File file,
      ChannelType channelType,
      EventTracker tracker
  );

  io.reactivex.Completable resendRepliedMessage(Message message, String channelId, String text);

  void removeChannelMessages(String channelId);

  io.reactivex.Completable delete(String channelId, String messageId);

  io.reactivex.Completable replySticker(
      String channelId, Message parentMessage, long packId, String stickerId, String mimeType
  );

  /**
   * All six parameters are Strings, so a misplaced argument still compiles; keep the declared
   * order.
   */
  io.reactivex.Completable forwardMessage(
      String channelId, String text, String messageId, String mimeType, String sourceChannelTitle, String reason);

  void cancelSendingMessage(String messageId);

  io.reactivex.Completable acl(String channelId, String messageId);

  void removeCachedMessage(String cachedMessageId);

  Observable<MeteringError> getMeteringErrorEvent();

  Observable<Message> getInAppNotification();

  /**
   * Takes a long sequence but returns a plain int count synchronously.
   */
  int getUnreadMemberCount(long maxReadSeq);
}
