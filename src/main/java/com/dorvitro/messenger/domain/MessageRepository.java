package com.dorvitro.messenger.domain;

import com.dorvitro.messenger.analytics.EventTracker;
import com.dorvitro.messenger.entity.ChannelType;
import com.dorvitro.messenger.entity.message.Message;

import io.reactivex.q;
import io.reactivex.z;

import java.io.File;
import java.util.List;

/**
 * Pair each init(channelId) with deinit(channelId) for the same channel.
 */
public interface MessageRepository {
  void init(String channelId);

  void deinit(String channelId);

  long getLastMessageSeq();

  long getFirstMessageSeq();

  void updateMemberReadSeq(String channelId, String userId, long seq);

  void removeMember(String userId);

  q<MessageEvent> getMessageEvent();

  void event(MessageEvent event);

  List<Message> getMessageList();

  z<Boolean> hasMessage();

  /**
   * The seq overloads position the query at a message sequence number, while the String overloads
   * use include instead.
   */
  z<List<Message>> fetchMessage(
      String channelId, MessageQueryType type, long seq, int count);

  /**
   * Same parameters as fetchMessage above, so callers must choose between the two by name.
   */
  z<List<Message>> fetchMessageForUpdate(
      String channelId, MessageQueryType type, long seq, int count);

  z<List<Message>> fetchMessage(
      String channelId, MessageQueryType type, String include, int count);

  z<List<Message>> getMessage(
      String channelId, MessageQueryType type, long seq, int count);

  z<List<Message>> getMessage(
      String channelId, MessageQueryType type, String include, int count);

  z<Boolean> isUploadable(String channelId, String path);

  io.reactivex.a_2 sendSticker(
      String channelId, long packId, String stickerId, String text);

  io.reactivex.a_2 editMessage(
      String channelId, String messageId, String text);

  /**
   * File sends take a ChannelType and an EventTracker alongside the file.
   */
  io.reactivex.a_2 resendFile(Message message, File file, ChannelType channelType, EventTracker eventTracker);

  io.reactivex.a_2 replyFile(
      String channelId,
      Message message,
      File file,
      ChannelType channelType,
      EventTracker eventTracker
  );

  io.reactivex.a_2 sendFiles(String channelId, List<File> fileList, ChannelType channelType, EventTracker eventTracker);

  io.reactivex.a_2 sendMessage(String channelId, String text, String mimeType);

  io.reactivex.a_2 resendRepliedSticker(Message message, String channelId, long packId, String stickerId);

  io.reactivex.a_2 sendNotificationMessage(String channelId, String extra, String key);

  /**
   * This overload takes a prepared Message and returns nothing, unlike the text overload above.
   */
  void sendMessage(Message message);

  io.reactivex.a_2 replyMessage(String channelId, Message message, String text, String mimeType);

  io.reactivex.a_2 resendRepliedFile(
      Message message,
      String channelId,
      File file,
      ChannelType channelType,
      EventTracker tracker
  );

  io.reactivex.a_2 resendRepliedMessage(Message message, String channelId, String text);

  void removeChannelMessages(String channelId);

  io.reactivex.a_2 delete(String channelId, String messageId);

  io.reactivex.a_2 replySticker(
      String channelId, Message parentMessage, long packId, String stickerId, String mimeType
  );

  io.reactivex.a_2 forwardMessage(
      String channelId, String text, String messageId, String mimeType, String sourceChannelTitle, String reason);

  void cancelSendingMessage(String messageId);

  io.reactivex.a_2 acl(String channelId, String messageId);

  void removeCachedMessage(String cachedMessageId);

  q<MeteringError> getMeteringErrorEvent();

  q<Message> getInAppNotification();

  /**
   * Takes no channel id, only the read sequence to compare against.
   */
  int getUnreadMemberCount(long maxReadSeq);
}
