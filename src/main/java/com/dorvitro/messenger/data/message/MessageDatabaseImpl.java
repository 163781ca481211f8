/*
 * Persists chat messages in a Realm database and reads them back as RxJava Singles. Every write
 * and read is posted to one background HandlerThread. There a fresh Realm instance is opened, the
 * work runs inside a transaction, and the instance is closed, and reads report through the emitter
 * they pass along. Two convert methods translate between the domain Message and the stored
 * RMessage, turning the type, file, attachments, flag and send status into Gson JSON strings and
 * back. Range reads first compute a seq window from a query type, then share one private query
 * that filters the channel and sorts by seq.
 */
package com.dorvitro.messenger.data.message;

import android.os.Handler;
import android.os.HandlerThread;

import com.dorvitro.messenger.domain.MessageQueryType;
import com.dorvitro.messenger.entity.AttachFile;
import com.dorvitro.messenger.entity.Attachment;
import com.dorvitro.messenger.entity.message.Message;
import com.dorvitro.messenger.entity.message.MessageFlag;
import com.dorvitro.messenger.entity.message.MessageSendingStatus;
import com.dorvitro.messenger.entity.message.MessageType;
import com.dorvitro.messenger.util.common.StringUtils;
import com.google.gson.Gson;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MessageDatabaseImpl implements MessageDatabase {

    /**
     * Opened afresh on the worker thread for each posted job, so a Realm instance is only used on
     * the thread that opened it.
     */
    private final RealmConfiguration realmConfig;
    /**
     * Bound to the looper of the thread started in the constructor, so posted jobs run one at a
     * time in posting order.
     */
    private final Handler handler;
    /**
     * Shared by both convert methods, so a field written as JSON is read back with the same
     * mapping.
     */
    private final Gson gson = new Gson();

    public MessageDatabaseImpl(RealmConfiguration realmConfig) {
        this.realmConfig = realmConfig;

        // The thread is started before getLooper is called, because getLooper only returns a
        // looper once the thread is running.
        HandlerThread handlerThread = new HandlerThread(MessageDatabaseImpl.class.getSimpleName());
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper());
    }

    @Override
    public void add(Message message) {
        if (message.getSeq() == 0) {
            // 시퀀스가 없는 메시지는 저장하지 않음
            return;
        }
        // The returned managed object is not used. The call inserts the converted row, or
        // overwrites the row with the same primary key.
        executeTransaction(realm -> {
            RMessage rMessage  = realm.copyToRealmOrUpdate(convert(message));
        });
    }

    @Override
    public void addAll(List<Message> messages) {
        // The start time is taken before posting, so the logged time includes the wait in the
        // worker queue as well as the write.
        long startTime = System.currentTimeMillis();
        executeTransaction(realm -> {
            List<RMessage> list = new ArrayList<>();
            for (Message message : messages) {
                // Messages with seq 0 are skipped one by one, so the rest of the batch is still
                // written.
                if (message.getSeq() == 0) {
                    continue;
                }

                list.add(convert(message));
            }

            // The whole filtered batch is written in this one transaction. If every message had
            // seq 0, the list is empty and nothing is written.
            realm.copyToRealmOrUpdate(list);

            BaseLog.d("ElapsedTime MessageDB AddAll : " + (System.currentTimeMillis() - startTime));
        });
    }

    @Override
    public void update(Message message) {
        if (message.getSeq() == 0) {
            // 시퀀스가 없는 메시지는 저장하지 않음
            return;
        }
        executeTransaction(realm -> {
            // This is the same upsert as add, so updating a message that is not stored yet creates
            // it.
            RMessage rMessage  = realm.copyToRealmOrUpdate(convert(message));
        });
    }

    @Override
    public void remove(Message message) {
        // Deletes by channel and message id. A message that matches nothing is not an error.
        executeTransaction(realm -> realm.where(RMessage.class)
                .equalTo("channelId", message.getChannelId())
                .equalTo("id", message.getId())
                .findAll()
                .deleteAllFromRealm());
    }

    @Override
    public void remove(long seq, String channelId) {
        // Deletes by channel and seq. More than one row sharing the seq would all be removed.
        executeTransaction(realm -> realm.where(RMessage.class)
                .equalTo("channelId", channelId)
                .equalTo("seq", seq)
                .findAll()
                .deleteAllFromRealm());
    }

    @Override
    public void removeAll(long startSeq, long endSeq, long index, String channelId) {
        executeTransaction(realm -> {
            RealmQuery<RMessage> query = realm.where(RMessage.class);
            // A lower bound is added only when startSeq exceeds index. For example, startSeq 50
            // with index 40 keeps seq >= 50 in the delete.
            if (startSeq > index) query = query.greaterThanOrEqualTo("seq", startSeq);
            // When startSeq < endSeq, the upper bound is the larger of endSeq and index, so endSeq
            // 80 with index 40 gives seq <= 80 and deletes 50..80. Otherwise index caps the range,
            // unless endSeq is -1. With neither bound set, every message of the channel is
            // deleted.
            if (startSeq < endSeq) query = query.lessThanOrEqualTo("seq", Math.max(endSeq, index));
            else if (endSeq != -1) query = query.lessThanOrEqualTo("seq", index);

            query
               .equalTo("channelId", channelId)
               .findAll()
               .deleteAllFromRealm();
        });
    }

    @Override
    public void removeChannelMessages(String channelId) {
        executeTransaction(realm -> realm.where(RMessage.class)
                .equalTo("channelId", channelId)
                .findAll()
                .deleteAllFromRealm());
    }

    @Override
    public Single<Message> getLastMessage(String channelId) {
        return Single.create(emitter -> {
            executeTransaction(emitter, realm -> {
                // The row with the highest seq in the channel counts as the last message.
                RMessage message = realm.where(RMessage.class)
                                        .equalTo("channelId", channelId)
                                        .sort("seq", Sort.DESCENDING)
                                        .findFirst();

                if (message == null) {
                    // An empty channel is reported as an error rather than as an empty success.
                    emitter.onError(new Throwable("Can't found a message"));

                } else {
                    // Reads also run inside a write transaction on the worker thread. The row is
                    // converted to a plain Message before emitting, so nothing managed is handed
                    // out after the Realm closes.
                    emitter.onSuccess(convert(message));
                }
            });
        });
    }

    @Override
    public Single<Message> getMessage(String channelId, long seq) {
        return Single.create(emitter -> {
            executeTransaction(emitter, realm -> {
                // If several rows share the seq, the first one in result order is returned.
                RealmResults<RMessage> result = realm.where(RMessage.class)
                                                       .equalTo("channelId", channelId)
                                                       .equalTo("seq", seq)
                                                       .findAll();
                if (result.isEmpty()) {
                    emitter.onError(new Throwable("Can't found a message"));
                } else {
                    emitter.onSuccess(convert(result.get(0)));
                }
            });
        });
    }

    @Override
    public Single<List<Message>> getMessageList(String channelId, MessageQueryType queryType, long seq, int count) {
        return Single.create(emitter -> {
            executeTransaction(emitter, realm -> {
                long start = seq;
                long end = seq;
                // The window is widened upward for After, downward for Before, and both ways
                // otherwise. With seq 100 and count 20, the private query returns After as
                // 101..120, Before as 99 down to 80, and Initial as 81..120.
                if (queryType == MessageQueryType.After) {
                    end = seq + count;
                } else if (queryType == MessageQueryType.Before) {
                    start = seq - count;
                } else {
                    start = seq - count;
                    end = seq + count;
                }

                emitter.onSuccess(getMessageList(realm, channelId, queryType, start, end));
            });
        });
    }

    @Override
    public Single<List<Message>> getMessageList(String channelId, MessageQueryType queryType, String messageId, int count) {
        return Single.create(emitter -> {
            executeTransaction(emitter, realm -> {
                // The anchor is looked up by message id. If it is not stored locally, the result
                // is an empty list, not an error.
                RMessage originLog = realm.where(RMessage.class)
                                          .equalTo("channelId", channelId)
                                          .equalTo("id", messageId)
                                          .findFirst();
                if (originLog == null) {
                    emitter.onSuccess(Collections.emptyList());
                    return;
                }

                long origin = originLog.getSeq();
                // Half of count is used only for the two-sided window. With origin 100 and count
                // 20, countCnt is 10, the window is 89..109, and the query returns seq 90..109.
                int countCnt = count / 2;
                long origin_start = origin;
                long origin_end = origin;
                if (queryType == MessageQueryType.After) {
                    origin_end = origin + count;
                } else if (queryType == MessageQueryType.Before) {
                    origin_start = origin - count;
                } else {
                    origin_start = origin - countCnt - 1;
                    origin_end = origin + countCnt - 1;
                }

                List<Message> messages = getMessageList(realm, channelId, queryType, origin_start, origin_end);

                emitter.onSuccess(messages);
            });
        });
    }

    /**
     * Before is half-open at the top (startSeq <= seq < endSeq) and sorted newest first. Every
     * other type is half-open at the bottom (startSeq < seq <= endSeq) and sorted oldest first.
     */
    private List<Message> getMessageList(Realm realm, String channelId, MessageQueryType queryType,
                                         long startSeq, long endSeq) {
        RealmQuery<RMessage> query = realm.where(RMessage.class)
                                                    .equalTo("channelId", channelId);
        if (queryType == MessageQueryType.Before) {
            query.greaterThanOrEqualTo("seq", startSeq);
            query.lessThan("seq", endSeq);
        } else {
            query.greaterThan("seq", startSeq);
            query.lessThanOrEqualTo("seq", endSeq);
        }

        RealmResults<RMessage> result = query.sort("seq", queryType == MessageQueryType.Before ? Sort.DESCENDING : Sort.ASCENDING)
                                           .findAll();

        List<Message> messages = new ArrayList<>();
        for (RMessage rMessage : result) {
            try {
                // A row that fails to convert, for example one whose stored JSON does not parse,
                // is logged and dropped. The returned list can therefore hold fewer messages than
                // the seq range.
                messages.add(convert(rMessage));
            } catch (Exception ignored) {
                BaseLog.w(ignored);
            } 
        }

        return messages;
    }

    /**
     * Null type, file, attachments, flag and send status are left unset on the row instead of
     * being stored as JSON. sentAt is stored as epoch milliseconds.
     */
    private RMessage convert(Message message) {
        RMessage rMessage = new RMessage();

        rMessage.setId(message.getId());
        rMessage.setSeq(message.getSeq());

        if (message.getType() != null) {
            rMessage.setType(gson.toJson(message.getType()));
        }

        rMessage.setChannelId(message.getChannelId());
        rMessage.setText(message.getText());
        rMessage.setSenderId(message.getSenderId());
        rMessage.setSenderIconUrl(message.getSenderIconUrl());
        rMessage.setSenderName(message.getSenderName());
        rMessage.setSentAt(message.getSentAt().getTime());

        if (message.getFile() != null) {
            rMessage.setFile(gson.toJson(message.getFile()));
        }

        if (message.getAttachments() != null) {
            // Each attachment becomes its own JSON string in the list.
            RealmList<String> attachStrs = new RealmList<>();

            for (Attachment attachment : message.getAttachments()) {
                attachStrs.add(gson.toJson(attachment));
            }

            rMessage.setAttachments(attachStrs);
        }

        if (message.getFlag() != null) {
            rMessage.setFlag(gson.toJson(message.getFlag()));
        }

        rMessage.setToken(message.getToken());
        rMessage.setPrivateLog(message.isPrivateLog());

        if (message.getSendStatus() != null) {
            rMessage.setSendStatus(gson.toJson(message.getSendStatus()));
        }

        rMessage.setCmdToken(message.getCmdToken());

        return rMessage;
    }

    private Message convert(RMessage rMessage) {
        // A missing type falls back to MessageType.UNKNOWN. The content object is then built from
        // that type and the raw text.
        MessageType type = MessageType.UNKNOWN;
        if (rMessage.getType() != null) {
            type = gson.fromJson(rMessage.getType(), MessageType.class);
        }

        Message message = new Message(type, MessageContentFactory.create(type, rMessage.getText()));

        message.setId(rMessage.getId());
        message.setSeq(rMessage.getSeq());
        message.setChannelId(rMessage.getChannelId());
        message.setSenderId(rMessage.getSenderId());
        message.setSenderIconUrl(rMessage.getSenderIconUrl());
        message.setSenderName(rMessage.getSenderName());
        message.setSentAt(new Date(rMessage.getSentAt()));

        // File is parsed only from a non-empty string, while flag and send status are parsed
        // whenever they are non-null.
        if (StringUtils.isNotEmpty(rMessage.getFile())) {
            message.setFile(gson.fromJson(rMessage.getFile(), AttachFile.class));
        }

        if (rMessage.getAttachments() != null) {
            // An unmanaged RealmList serves as an ordinary List here. Attachments that Gson parses
            // to null are skipped.
            List<Attachment> attachments = new RealmList<>();

            for (String att : rMessage.getAttachments()) {
                Attachment attachment = gson.fromJson(att, Attachment.class);
                if (attachment != null) {
                    attachments.add(attachment);
                }
            }

            message.setAttachments(attachments);
        }

        if (rMessage.getFlag() != null) {
            MessageFlag flag = gson.fromJson(rMessage.getFlag(), MessageFlag.class);
            message.setFlag(flag);
        }

        message.setToken(rMessage.getToken());
        message.setPrivateLog(rMessage.isPrivateLog());

        if (rMessage.getSendStatus() != null) {
            MessageSendingStatus status = gson.fromJson(rMessage.getSendStatus(), MessageSendingStatus.class);
            message.setSendStatus(status);
        }

        message.setCmdToken(rMessage.getCmdToken());

        return message;
    }

    /**
     * Posts the work and returns at once. Callers cannot assume the write is done when add, update
     * or remove returns. Any exception is logged and never rethrown; a read that passes its
     * emitter receives the error.
     */
    private synchronized void executeTransaction(Realm.Transaction transaction) {
        executeTransaction(null, transaction);
    }

    /**
     * synchronized covers only the post call. The transaction runs later on the handler thread, so
     * a caller returns before it does.
     */
    private synchronized void executeTransaction(SingleEmitter<?> emitter, Realm.Transaction transaction) {

        handler.post(() -> {
            // The Realm is closed after each job, even when the job fails. An exception thrown
            // inside the transaction makes Realm cancel it before the catch runs.
            try (Realm realm = Realm.getInstance(realmConfig)) {
                realm.executeTransaction(transaction);
            } catch (Exception e) {
                BaseLog.e("RealmException in MessageDatabaseImpl.executeTransaction(). - " + e);
                // tryOnError does nothing when the Single is already finished or disposed. This
                // also covers a body that has already called onSuccess.
                if (emitter != null) emitter.tryOnError(e);
            } catch (Throwable e) {
                // Catching Throwable as well keeps anything a job throws from escaping into the
                // handler thread's looper.
                BaseLog.e("RealmThrowable in MessageDatabaseImpl.executeTransaction(). - " + e);
                if (emitter != null) emitter.tryOnError(e);
            }
        });
    }

    @Override
    public Single<Boolean> hasMessage() {
        return Single.create(emitter -> {
           executeTransaction(emitter, realm -> {
               // The lookup spans every channel, and any stored row makes the result true.
               RMessage message = realm.where(RMessage.class)
                                    .sort("seq", Sort.DESCENDING)
                                    .findFirst();
               if (message == null) {
                   emitter.onSuccess(false);
               } else {
                   emitter.onSuccess(true);
               }
           });
        });
    }
}
