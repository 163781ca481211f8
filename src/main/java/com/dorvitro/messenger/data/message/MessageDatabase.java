/*
 * Storage contract for channel messages. Reads return RxJava Singles, and writes are plain void
 * calls. Lists are fetched from a seq or a message id with a MessageQueryType and a count, and
 * removeAll takes start and end seqs, a start sentAt and a channel id.
 */
package com.dorvitro.messenger.data.message;

import com.dorvitro.messenger.domain.MessageQueryType;
import com.dorvitro.messenger.entity.message.Message;

import io.reactivex.Single;

import java.util.List;

public interface MessageDatabase {
    Single<List<Message>> getMessageList(String channelId, MessageQueryType queryType, long seq, int count);
    Single<List<Message>> getMessageList(String channelId, MessageQueryType queryType, String messageId, int count);
    Single<Message> getLastMessage(String channelId);
    Single<Message> getMessage(String channelId, long seq);
    void add(Message message);
    void update(Message message);
    void addAll(List<Message> messages);
    void remove(long seq, String channelId);
    void remove(Message message);
    void removeAll(long startSeq, long endSeq, long startSentAt, String channelId);
    void removeChannelMessages(String channelId);
    Single<Boolean> hasMessage();
}
