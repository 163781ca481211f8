/*
 * Keeps an in-memory, ordered cache of one entered channel's messages on top of a local database
 * and a remote source, and publishes each cache change as a MessageEvent. Socket events come in
 * through event(), which updates the cache and then the database. Loads from the database or
 * server go through getMessage and fetchMessage, which also look up unknown senders and refresh
 * member read seqs. Each send first inserts a temp message keyed by its token into messageList and
 * sendingMessageMap; the server echo with that token later replaces it, and a failed send marks it
 * SENDING_FAILED or, for metering errors, removes it. init must name the channel before its events
 * reach the cache, and deinit clears the cache, pending sends and read seqs.
 */
package com.dorvitro.messenger.data.message;

import android.text.TextUtils;

import com.dorvitro.messenger.analytics.EventMessage;
import com.dorvitro.messenger.analytics.EventTracker;
import com.dorvitro.messenger.data.ChannelLog;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.data.error.DMException;
import com.dorvitro.messenger.data.websocket.message.ChannelSystemMessage;
import com.dorvitro.messenger.domain.MessageEventType;
import com.dorvitro.messenger.domain.MessageQueryType;
import com.dorvitro.messenger.domain.MemberRepository;
import com.dorvitro.messenger.domain.MessageEvent;
import com.dorvitro.messenger.domain.MessageRepository;
import com.dorvitro.messenger.domain.MeteringError;
import com.dorvitro.messenger.domain.ChannelRepository;
import com.dorvitro.messenger.entity.AttachFile;
import com.dorvitro.messenger.entity.Channel;
import com.dorvitro.messenger.entity.ChannelType;
import com.dorvitro.messenger.entity.message.Message;
import com.dorvitro.messenger.entity.message.MessageContentForward;
import com.dorvitro.messenger.entity.message.MessageFlag;
import com.dorvitro.messenger.entity.message.MessageSendingStatus;
import com.dorvitro.messenger.entity.message.MessageSendingStatusReason;
import com.dorvitro.messenger.entity.message.MessageType;
import com.dorvitro.messenger.util.common.MediaUtil;
import com.dorvitro.messenger.util.common.StringUtils;
import com.google.android.gms.common.util.CollectionUtils;
import com.pridalio.android.toastappbase.log.BaseLog;
import com.pridalio.android.toastappbase.log.Logger;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.ConcurrentHashMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public class MessageRepositoryImpl implements MessageRepository {

    /**
     * Added to lastMessageSeq so temp messages sort after every cached one. It also caps the
     * replaceOrInsertMessage scan at the last 100 cache entries and sets the member count at which
     * getUnreadMemberCount gives up.
     */
    private final int USER_INPUT_SEQ_GAP = 100;

    private final MessageDatabase database;
    private final MessageRemoteDataSource remote;
    private final MemberRepository memberRepository;
    private final ChannelRepository channelRepository;

    /**
     * The entered channel, or null when none is entered; isEntered compares event channel ids
     * against it.
     */
    private String channelId = null;
    /**
     * Highest seq taken into the cache. It is the base for temp message seqs and the cut-off that
     * drops already-known messages from After loads and socket events.
     */
    private long lastMessageSeq = 0;
    /**
     * Iterating a synchronized list still needs its lock, so each loop over it runs inside
     * synchronized (messageList).
     */
    private final List<Message> messageList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Token to temp message for sends whose server echo has not yet arrived;
     * fireMessageCreatedEvent uses it to recognise our own messages.
     */
    private final Map<String, Message> sendingMessageMap = new ConcurrentHashMap<>();
    /**
     * Member id to last read seq for the other members of the entered channel; the own member is
     * left out when it is filled.
     */
    private final Map<String, Long> memberReadSeqMap = new ConcurrentHashMap<>();
    /**
     * Token to the running upload subscription, so cancelSendingMessage can stop a file upload.
     */
    private final Map<String, Disposable> uploadingDisposalMap = new ConcurrentHashMap<>();
    private final PublishSubject<MessageEvent> messageEvent = PublishSubject.create();
    private final PublishSubject<Message> inAppNotification = PublishSubject.create();

    private final PublishSubject<MeteringError> meteringErrorEvent = PublishSubject.create();

    public MessageRepositoryImpl(MessageDatabase database,
                                 MessageRemoteDataSource remote,
                                 MemberRepository memberRepository,
                                 ChannelRepository channelRepository) {
        this.database = database;
        this.remote = remote;
        this.memberRepository = memberRepository;
        this.channelRepository = channelRepository;
    }

    @Override
    public Observable<Message> getInAppNotification() {
        // hide() gives a plain Observable, so callers can subscribe but cannot cast back to the
        // subject and emit into it.
        return inAppNotification.hide();
    }

    @Override
    public Observable<MessageEvent> getMessageEvent() {
        return messageEvent.hide();
    }

    @Override
    public Observable<MeteringError> getMeteringErrorEvent() {
        return meteringErrorEvent.hide();
    }

    /**
     * deinit clears all state whatever channel it is given, so nothing cached for an earlier
     * channel carries over to the new one.
     */
    @Override
    public void init(String channelId) {
        deinit(channelId);

        this.channelId = channelId;
    }

    @Override
    public void deinit(String channelId) {
        // Resetting lastMessageSeq to 0 lets the next Initial or After load accept every seq
        // again.
        lastMessageSeq = 0;
        messageList.clear();
        sendingMessageMap.clear();
        memberReadSeqMap.clear();

        this.channelId = null;
    }

    /**
     * Each branch updates the cache before the database. For Created the cache step only publishes
     * once unknown members have been fetched, so the database write finishes first.
     */
    @Override
    public void event(MessageEvent event) {
        Message message = event.getMessage();
        switch (event.getType()) {
            case Created -> {
                addToCache(message);
                database.add(message);
            }
            case Updated -> {
                updateCache(message);
                database.update(message);
            }
            case Deleted -> {
                removeCache(message.getChannelId(), message.getId());
                database.remove(message);
            }
        }
    }

    @Override
    public List<Message> getMessageList() {
        // LinkedHashMap keyed by id drops duplicates: a repeated id keeps the position of its
        // first entry but the later object. For example, ids [a, b, a'] give [a', b].
        Map<String, Message> messageMap = new LinkedHashMap<>();
        synchronized (messageList) {
            for (Message message : messageList) {
                Message duplicatedMessage = messageMap.put(message.getId(), message);
                if(duplicatedMessage != null) {
                    BaseLog.i(Logger.LogType.TRACKING_LOG, "duplicated message in list. ID : " + duplicatedMessage.getId() + ", Type : " + duplicatedMessage.getType());
                }
            }
        }

        // Callers get a new list, so they can keep or change it without touching the cache.
        return new ArrayList<>(messageMap.values());
    }

    /**
     * Collects only image attachments that have a thumbnail. The mime type is cut at the slash, so
     * "image/png" counts and a null mime type becomes "", which never matches.
     */
    public List<AttachFile> getAttachFileList() {
        List<AttachFile> imageFileList = new ArrayList<>();
        synchronized (messageList) {
            for (Message message : messageList) {
                if (message.getFile() == null) {
                    continue;
                }

                String mimeType = message.getFile().mimeType == null ? "" : message.getFile().mimeType.split("/")[0];
                if (mimeType.equals("image") && message.getFile().thumbnail != null) {
                    imageFileList.add(message.getFile());
                }
            }
            return imageFileList;
        }
    }

    @Override
    public void removeCachedMessage(String messageId){
        synchronized (messageList) {
            // Scans from the end and removes only the last entry with that id.
            for (int i = messageList.size() - 1; i >= 0; i--) {
                if (messageList.get(i).getId().equals(messageId)) {
                    messageList.remove(i);
                    break;
                }
            }
            // lastMessageSeq is moved to the seq of the new last entry; if the list is now empty,
            // the old value stays.
            if (!messageList.isEmpty()) {
                lastMessageSeq = messageList.get(messageList.size() - 1).getSeq();
            }
        }
    }

    @Override
    public void removeChannelMessages(String channelId) {
        // The database delete is limited to the given channel, but the whole in-memory cache is
        // cleared.
        database.removeChannelMessages(channelId);
        messageList.clear();
    }

    /**
     * Returns the seq of the first cached message with a positive seq, skipping entries whose seq
     * is 0; it returns 0 when there is none.
     */
    @Override
    public long getFirstMessageSeq() {
        synchronized (messageList) {
            for (Message message : messageList) {
                if (message.getSeq() > 0) {
                    return message.getSeq();
                }
            }
        }
        return 0L;
    }

    @Override
    public long getLastMessageSeq() {
        return lastMessageSeq;
    }

    @Override
    public Single<List<Message>> getMessage(String channelId, MessageQueryType type, long baseSeq, int limit) {
        // Reads from the local database only; the server is not contacted.
        return getMessage(database.getMessageList(channelId, type, baseSeq, limit), type);
    }

    @Override
    public Single<List<Message>> getMessage(String channelId, MessageQueryType type, String baseMessageId, int limit) {
        // deinit also sets the entered channelId to null, so socket events are not cached until
        // init is called again.
        deinit(channelId);

        return getMessage(database.getMessageList(channelId, type, baseMessageId, limit), type);
    }

    /**
     * A failed member lookup still gives back the list. The list is then added to the cache by
     * query type, and any other error is logged and turned into an empty list, so the returned
     * Single never fails.
     */
    private Single<List<Message>> getMessage(Single<List<Message>> message, MessageQueryType type) {
        return message.flatMap(list -> {
            Set<String> unknownMemberIdList = getUnknownMemberIdList(list);
            return memberRepository.getMember(unknownMemberIdList).map(user -> list).onErrorReturnItem(list);
        }).doOnSuccess(list -> addAllToCache(type, list))
                .doOnError(BaseLog::w)
                .onErrorReturnItem(Collections.emptyList());
    }

    @Override
    public Single<List<Message>> fetchMessage(String channelId, MessageQueryType type, long baseSeq, int limit) {
        // Maybe.flatMapSingleElement runs only when the channel is found; otherwise toSingle gives
        // an empty list and no request is made.
        return channelRepository.getChannel(channelId).flatMapSingleElement(channel -> {
            Single<List<ChannelLog>> channelLogList = remote.fetchMessage(channelId, type, baseSeq, limit);
            return fetchMessage(channelLogList, channel, type);
        }).toSingle(Collections.emptyList());
    }

    @Override
    public Single<List<Message>> fetchMessageForUpdate(String channelId, MessageQueryType type, long baseSeq, int limit) {
        // Same as fetchMessage, except the result is merged into the existing cache through
        // updateCache and is not appended by query type.
        return channelRepository.getChannel(channelId).flatMapSingleElement(channel -> {
            Single<List<ChannelLog>> channelLogList = remote.fetchMessage(channelId, type, baseSeq, limit);
            return fetchMessageForUpdate(channelLogList, channel, type, baseSeq, limit);
        }).toSingle(Collections.emptyList());
    }

    @Override
    public Single<List<Message>> fetchMessage(String channelId, MessageQueryType type, String baseMessageId, int limit) {
        return channelRepository.getChannel(channelId).flatMapSingleElement(channel -> {
            // Note the remote call takes baseMessageId before type, unlike the seq variant.
            Single<List<ChannelLog>> channelLogList = remote.fetchMessage(channelId, baseMessageId, type, limit);
            return fetchMessage(channelLogList, channel, type);
        }).toSingle(Collections.emptyList());

    }

    /**
     * Converts server logs to messages, writes them to the database and cache, then fetches
     * unknown members and the read seqs of the entered channel held in the channelId field. Errors
     * in those last two steps are dropped, so the fetched list is still emitted.
     */
    private Single<List<Message>> fetchMessage(Single<List<ChannelLog>> channelLogList, Channel channel, MessageQueryType type) {
        return channelLogList.map(list -> Mapper.convert(list, channel))
                .doOnSuccess(list -> {
                    updateDatabaseWithFetchResult(type, list, channel);
                    addAllToCache(type, list);
                }).flatMap(list ->
                        fetchUnknownMembers(list)
                                .andThen(fetchMemberReadSeqSync(channelId))
                                .onErrorComplete()
                                .toSingleDefault(list)
                );
    }

    private Single<List<Message>> fetchMessageForUpdate(Single<List<ChannelLog>> channelLogList, Channel channel, MessageQueryType type, long baseSeq, int limit) {
        return channelLogList.map(list -> {
                    return Mapper.convert(list, channel);
                })
                .doOnSuccess(list -> {
                    updateDatabaseWithFetchResult(type, list, channel);
                    // Cache entries at or below baseSeq - limit are left alone. For example,
                    // baseSeq 500 and limit 50 give 450, while baseSeq 30 and limit 50 give -20,
                    // which is clamped to 0.
                    long cacheingBaseSeq = baseSeq - limit;
                    updateCache(list, cacheingBaseSeq > 0 ? cacheingBaseSeq : 0L);
                }).flatMap(list -> {
                    return fetchUnknownMembers(list)
                            .andThen(fetchMemberReadSeqSync(channelId))
                            .onErrorComplete()
                            .toSingleDefault(list);
                }
        );
    }

    /**
     * Makes the stored range match the server. It first removes stored rows above the channel's
     * seq (from channel.getSeq() + 1, with -1 as the upper bound), then removes every stored row
     * in the fetched seq range, then writes the fetched messages. Messages deleted on the server
     * therefore disappear from the database.
     */
    private void updateDatabaseWithFetchResult(MessageQueryType type, List<Message> messageList, Channel channel) {
        long startSeq = 0;
        if (channel != null) {
            startSeq = channel.getStartSeq();
            database.removeAll(channel.getSeq() + 1, -1, startSeq, channel.getChannelId());
        }

        if (messageList != null && !messageList.isEmpty()) {
            long minSeq, maxSeq;
            // Before results come newest first, so the min is the last element. For example, [120,
            // 110, 100] gives min 100 and max 120, while other query types are ascending.
            if (type.equals(MessageQueryType.Before)) {
                minSeq = messageList.get(messageList.size() - 1).getSeq();
                maxSeq = messageList.get(0).getSeq();
            } else {
                minSeq = messageList.get(0).getSeq();
                maxSeq = messageList.get(messageList.size() - 1).getSeq();
            }

            database.removeAll(minSeq, maxSeq, startSeq, channel.getChannelId());
        }
        database.addAll(messageList);
    }

    @Override
    public int getUnreadMemberCount(long messageSeq) {
        // size + 1 > 100 means 100 or more other members, in which case the count is not computed
        // and 0 is returned.
        if (memberReadSeqMap.size() + 1 > USER_INPUT_SEQ_GAP) {
            return 0;
        }

        int cnt = 0;
        // Locked like the writers in fetchMemberReadSeqSync, so the count never sees a
        // half-rebuilt map. For example, read seqs {a: 10, b: 20} and messageSeq 15 give 1.
        synchronized (memberReadSeqMap) {
            for (long readSeq : memberReadSeqMap.values()) {
                if (readSeq < messageSeq) {
                    cnt++;
                }
            }
        }
        return cnt;
    }

    @Override
    public void removeMember(String myMemberId) {
        memberReadSeqMap.remove(myMemberId);
    }

    @Override
    public void updateMemberReadSeq(String channelId, String memberId, long readSeq) {
        // Only updates for the entered channel and only moves a member's seq forward. An unknown
        // member reads as 0, so any positive readSeq is stored for it.
        if (isEntered(channelId) && getMemberReadSeq(memberId) < readSeq) {
            memberReadSeqMap.put(memberId, readSeq);
        }
    }

    @Override
    public Completable editMessage(String channelId, String messageId, String text) {
        return remote.editMessage(channelId, messageId, text);
    }

    @Override
    public void sendMessage(Message message) {
        // Appends as-is, without registering a token or raising lastMessageSeq, and announces it
        // as Created rather than CreatedByMe.
        messageList.add(message);
        messageEvent.onNext(new MessageEvent(message, MessageEventType.Created));
    }

    @Override
    public Completable sendMessage(String channelId, String text, String attachTmpFiles) {
        // The temp message is inserted when this Completable is built, not when it is subscribed,
        // so the UI shows it at once.
        Message tempMessage = Mapper.createNormalTempMessage(channelId, getLastMessageSeq() + USER_INPUT_SEQ_GAP, text, attachTmpFiles);
        tempMessage = addOptimisticUpdateMessage(tempMessage);
        // addOptimisticUpdateMessage may hand back an already cached instance with the same token;
        // the lambda captures that one, so the failure status lands on the object the UI shows.
        Message finalTempMessage = tempMessage;
        return remote.sendMessage(channelId, text, attachTmpFiles)
                .doOnError((Throwable t) -> {
                    finalTempMessage.setSendStatus(MessageSendingStatus.SENDING_FAILED);
                    messageEvent.onNext(new MessageEvent(finalTempMessage, MessageEventType.Updated));
                });
    }

    @Override
    public Completable sendNotificationMessage(String channelId, String text, String attachTmpFiles) {
        // Goes straight to the server with no temp message in the cache.
        return remote.sendMessage(channelId, text, attachTmpFiles);
    }

    @Override
    public Completable replyMessage(String channelId, Message parentMessage, String text, String attachTmpFiles) {
        Message tempMessage = Mapper.createReplyTextTempMessage(channelId, getLastMessageSeq() + USER_INPUT_SEQ_GAP, text, parentMessage, attachTmpFiles);
        // The first send and a retry share resendRepliedMessage, so both go through the same
        // optimistic insert and error handling.
        return resendRepliedMessage(tempMessage, parentMessage.getId(), text);
    }

    @Override
    public Completable resendRepliedMessage(Message message, String parentMessageId, String text) {
        // On a retry the token is already pending and cached, so the cached instance is reused and
        // no second CreatedByMe is published.
        Message tempMessage = addOptimisticUpdateMessage(message);
        return remote.replyMessage(message.getChannelId(), parentMessageId, text, message.getToken())
                .doOnError((Throwable t) -> {
                    // A metering error has already removed the temp message, so it is not marked
                    // failed as well.
                    if (!handleMeteringException(t, tempMessage)) {
                        tempMessage.setSendStatus(MessageSendingStatus.SENDING_FAILED);
                        messageEvent.onNext(new MessageEvent(tempMessage, MessageEventType.Updated));
                    }
                });
    }

    @Override
    public Completable forwardMessage(String fromChannelId, String toChannelId, String content, String forwardedMessageId, String forwardedMessageSenderId, String attachTmpFiles) {
        // The temp message is put in the cache under fromChannelId even though the server call
        // targets toChannelId.
        Message tempMessage = Mapper.createForwardTempMessage(fromChannelId, getLastMessageSeq() + USER_INPUT_SEQ_GAP, attachTmpFiles, forwardedMessageSenderId, content, forwardedMessageId);
        tempMessage = addOptimisticUpdateMessage(tempMessage);
        Message finalTempMessage = tempMessage;
        return remote.forwardMessage(fromChannelId, toChannelId, content, forwardedMessageId, forwardedMessageSenderId)
                .doOnError((Throwable t) -> {
                    if (!handleMeteringException(t, finalTempMessage)) {
                        finalTempMessage.setSendStatus(MessageSendingStatus.SENDING_FAILED);
                        messageEvent.onNext(new MessageEvent(finalTempMessage, MessageEventType.Updated));
                    }
                });
    }

    @Override
    public Completable sendSticker(String channelId, long stickerItemId, String stickerIdCode, String token) {
        // Same optimistic pattern as text sends; every error marks the sticker failed.
        Message tempMessage = Mapper.createStickerTempMessage(channelId, getLastMessageSeq() + USER_INPUT_SEQ_GAP, stickerItemId, stickerIdCode, token);
        tempMessage = addOptimisticUpdateMessage(tempMessage);
        Message finalTempMessage = tempMessage;
        return remote.sendSticker(channelId, stickerItemId, stickerIdCode, token)
                .doOnError((Throwable t) -> {
                    finalTempMessage.setSendStatus(MessageSendingStatus.SENDING_FAILED);
                    messageEvent.onNext(new MessageEvent(finalTempMessage, MessageEventType.Updated));
                });
    }

    @Override
    public Completable replySticker(String channelId, Message parentMessage, long stickerItemId, String stickerIdCode, String token) {
        // The first send and a retry share resendRepliedSticker, which keeps the token handling in
        // one place.
        Message tempMessage = Mapper.createReplyStickerTempMessage(channelId, getLastMessageSeq() + USER_INPUT_SEQ_GAP, stickerItemId, stickerIdCode, parentMessage, token);
        return resendRepliedSticker(tempMessage, parentMessage.getId(), stickerItemId, stickerIdCode);
    }

    @Override
    public Completable resendRepliedSticker(Message message, String parentMessageId, long stickerItemId, String stickerIdCode) {
        Message tempMessage = addOptimisticUpdateMessage(message);
        return remote.replySticker(message.getChannelId(), parentMessageId, stickerItemId, stickerIdCode, message.getToken())
                .doOnError((Throwable t) -> {
                    tempMessage.setSendStatus(MessageSendingStatus.SENDING_FAILED);
                    messageEvent.onNext(new MessageEvent(tempMessage, MessageEventType.Updated));
                });
    }

    @Override
    public Single<Boolean> isUploadable(String channelId, String fileName) {
        return remote.isUploadable(channelId, fileName);
    }

    @Override
    public Completable resendFile(Message message, File file, ChannelType channelType, EventTracker eventTracker) {
        Message tempMessage = addOptimisticUpdateMessage(message);
        // Resending a plain file passes no parent id, unlike resendRepliedFile.
        return sendFileInternal(message.getChannelId(), null, file, message.getToken(), tempMessage, channelType, eventTracker);
    }

    @Override
    public Completable sendFiles(String channelId, List<File> files, ChannelType channelType, EventTracker eventTracker) {
        List<Message> tempMessageList = new ArrayList<>();
        // A local copy that is raised once per file; the field lastMessageSeq is not changed here.
        long lastMessageSeq = getLastMessageSeq();
        long tempSeq = System.currentTimeMillis();
        for (File f : files) {
            // Each file gets seq last + 100 + i and token time + i. For example, with last seq 40
            // and three files at time T, the seqs are 140, 141, 142 and the tokens are "T", "T+1",
            // "T+2", so the tokens stay distinct.
            Message tempMessage = Mapper.createFileTempMessage(channelId, lastMessageSeq + USER_INPUT_SEQ_GAP, f, String.valueOf(tempSeq));
            tempMessage = addOptimisticUpdateMessage(tempMessage);
            tempMessageList.add(tempMessage);
            ++lastMessageSeq;
            ++tempSeq;
        }

        // The files are uploaded one at a time in list order; a failed upload is reported only
        // after the remaining files have been tried.
        return Observable.range(0, files.size()).observeOn(Schedulers.io()).concatMapCompletableDelayError(index -> {
            // Each upload is matched to its temp message by list position, so both lists must keep
            // the same order.
            File file = files.get(index);
            Message message = tempMessageList.get(index);
            return sendFileInternal(channelId, null, file, message.getToken(), message, channelType, eventTracker);
        });
    }

    @Override
    public Completable replyFile(String channelId, Message parentMessage, File file, ChannelType channelType, EventTracker eventTracker) {
        // The current time in milliseconds becomes the token that links this temp message to its
        // upload and its server echo.
        Message tempMessage = Mapper.createReplyFileTempMessage(channelId, getLastMessageSeq() + USER_INPUT_SEQ_GAP, file, parentMessage, String.valueOf(System.currentTimeMillis()));
        return resendRepliedFile(tempMessage, parentMessage.getId(), file, channelType, eventTracker);
    }

    @Override
    public Completable resendRepliedFile(Message message, String parentMessageId, File file, ChannelType channelType, EventTracker eventTracker) {
        Message tempMessage = addOptimisticUpdateMessage(message);
        return sendFileInternal(message.getChannelId(), parentMessageId, file, message.getToken(), tempMessage, channelType, eventTracker);
    }

    /**
     * Uploads one file. On error it first tries metering handling, and otherwise marks the temp
     * message failed, with FILE_SIZE_TOO_BIG when the server's error text says so. Analytics are
     * tracked only after a successful upload.
     */
    private Completable sendFileInternal(String channelId, String parentId, File file, String token, Message tempMessage, ChannelType channelType, EventTracker eventTracker) {
        Completable uploadingCompletable = remote.uploadFile(channelId, parentId, file, token)
                .doOnError((Throwable t) -> {
                    if (handleMeteringException(t, tempMessage)) return;

                    tempMessage.setSendStatus(MessageSendingStatus.SENDING_FAILED);
                    // The size case is told apart by the exception's error message string, not by
                    // its error code.
                    if (t instanceof DMException &&
                            "SERVER_FILE_SIZE_IS_TOO_BIG_ERROR".equals(((DMException) t).getErrorMessage())) {
                        tempMessage.setSendingReason(MessageSendingStatusReason.FILE_SIZE_TOO_BIG);
                    }
                    messageEvent.onNext(new MessageEvent(tempMessage, MessageEventType.Updated));
                }).doOnComplete(() -> trackFileEvent(channelType, file, eventTracker));

        // The upload subscription is kept by token so that cancelSendingMessage can dispose it
        return Completable.create(d -> {
            Disposable uploadingDisposable = uploadingCompletable.subscribe(() -> {
                d.onComplete();
            }, e -> {
                BaseLog.w(e);
                d.onError(e);
            });
            uploadingDisposalMap.put(token, uploadingDisposable);
        });
    }

    // Metering errors remove the pending message and are published on the metering error event
    private boolean handleMeteringException(Throwable t, Message tempMessage) {
        // Returns true only for a DMException with one of the two codes below. Callers then skip
        // their SENDING_FAILED update, because cancelSendingMessage has already removed the temp
        // message and published Deleted.
        if (!(t instanceof DMException)) {
            return false;
        }
        int errorCode = ((DMException) t).getErrorCode();
        if (errorCode == -600100 || errorCode == -600200) {
            cancelSendingMessage(tempMessage.getToken());
            // The error event carries the entered channelId field.
            meteringErrorEvent.onNext(new MeteringError(channelId, t));
            return true;
        }
        return false;
    }

    /**
     * Tracks the chat type first and then one category. A file counts as an image or video if
     * either the mime type's top-level type or the extension matches, so "scan.tif" with a null
     * mime type still counts as an image. Anything else is tracked as a file with its extension.
     */
    private void trackFileEvent(ChannelType channelType, File file, EventTracker eventTracker) {
        eventTracker.track(ChannelType.DIRECT.equals(channelType) ? EventMessage.MessageChatTypeDirect : EventMessage.MessageChatTypeGroup);

        String mimeType = MediaUtil.getMimeType(file);
        String fileType = mimeType == null ? "" : mimeType.split("/")[0];
        String extension = MediaUtil.getFileExtension(file.getName());
        if (("image".equals(fileType)) ||
                ("bmp".equals(extension)) ||
                ("eps".equals(extension)) ||
                ("gif".equals(extension)) ||
                ("jpg".equals(extension)) ||
                ("jpeg".equals(extension)) ||
                ("png".equals(extension)) ||
                ("tiff".equals(extension)) ||
                ("tif".equals(extension)) ||
                ("svg".equals(extension))) {
            eventTracker.track(EventMessage.MessageImage);

        } else if (("video".equals(fileType)) ||
                ("3gp".equals(extension)) ||
                ("3gpp".equals(extension)) ||
                ("3gpp2".equals(extension)) ||
                ("avi".equals(extension)) ||
                ("dv".equals(extension)) ||
                ("flv".equals(extension)) ||
                ("m2t".equals(extension)) ||
                ("m4v".equals(extension)) ||
                ("mkv".equals(extension)) ||
                ("mov".equals(extension)) ||
                ("mp4".equals(extension)) ||
                ("mpeg".equals(extension)) ||
                ("mpg".equals(extension)) ||
                ("mts".equals(extension)) ||
                ("ts".equals(extension)) ||
                ("vob".equals(extension)) ||
                ("wmv".equals(extension))) {
            // Videos are tracked with a fixed label rather than the extension.
            eventTracker.track(EventMessage.MessageVideo, "전송(video)");
        } else {
            eventTracker.track(EventMessage.MessageFile, MediaUtil.getFileExtension(file.getName()));
        }
    }

    @Override
    public Completable delete(String channelId, String messageId) {
        return remote.delete(channelId, messageId);
    }

    @Override
    public void cancelSendingMessage(String token) {
        // Clears every trace of the send: the pending entry, any running upload, and the cached
        // temp message.
        sendingMessageMap.remove(token);
        Disposable disposable = uploadingDisposalMap.remove(token);
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        // Looks up by token only; a null id never equals a message id, so only a token match
        // removes an entry. Deleted is published only when something was removed.
        Message tempMessage = removeMessage(null, token);
        if (tempMessage != null) {
            messageEvent.onNext(new MessageEvent(tempMessage, MessageEventType.Deleted));
        }
    }

    @Override
    public Completable acl(String channelId, String channelMemberId) {
        return remote.acl(channelId, channelMemberId);
    }

    @Override
    public Single<Boolean> hasMessage() {
        return database.hasMessage();
    }

    private boolean isEntered(String channelId) {
        // A null on either side counts as not entered.
        if (channelId == null || this.channelId == null) {
            return false;
        }

        return channelId.equals(this.channelId);
    }

    private void addToCache(Message message) {
        // fetchUnknownMembers always completes, even when the member fetch fails, so the message
        // is still routed afterwards, on an io thread. Messages for another channel go to
        // inAppNotification instead of the cache.
        fetchUnknownMembers(Arrays.asList(message))
                .subscribe(() -> {
            if (isEntered(message.getChannelId())) {
                fireMessageCreatedEvent(message);
            } else {
                inAppNotification.onNext(message);
            }
        }, BaseLog::w);
    }

    private void addAllToCache(MessageQueryType type, List<Message> messages) {
        // An empty result leaves the cache and lastMessageSeq untouched, even for Initial.
        if (messages == null || messages.isEmpty()) {
            return;
        }

        // Initial replaces the cache, After appends only seqs above lastMessageSeq, and every
        // other type prepends only seqs below the first cached seq.
        if (type.equals(MessageQueryType.Initial)) {
            messageList.clear();
            for (Message message : messages) {
                messageList.add(message);
                if (message.getSeq() > lastMessageSeq) {
                    lastMessageSeq = message.getSeq();
                }
            }
        } else if (type.equals(MessageQueryType.After)) {
            for (Message message : messages) {
                if (message.getSeq() <= lastMessageSeq) continue;

                messageList.add(message);
                if (message.getSeq() > lastMessageSeq) {
                    lastMessageSeq = message.getSeq();
                }
            }
        } else {
            Iterator<Message> iterator = messages.iterator();
            long myFirstMessageSeq = getFirstMessageSeq();
            while (iterator.hasNext()) {
                Message message = iterator.next();
                if (message.getSeq() >= myFirstMessageSeq) continue;

                // Before lists come newest first, so inserting each at index 0 leaves them
                // ascending. For example, a first cached seq of 100 and input [90, 80] give [80,
                // 90, 100, ...].
                messageList.add(0, message);
                if (message.getSeq() > lastMessageSeq) {
                    lastMessageSeq = message.getSeq();
                }
            }
        }
    }

    /**
     * Walks the cache from the end and removes non-private entries that the fetch did not return,
     * treating them as deleted on the server. The walk stops at the first non-private entry with
     * seq at or below lowerBoundSeq. For example, bound 450, cache seqs [440, 455, 460, 470] and
     * fetched ids for 455 and 470 remove 460 and stop at 440.
     */
    private void updateCache(List<Message> fetchMessageList, long lowerBoundSeq) {
        if (messageList.isEmpty()) return;

        try {
            synchronized (messageList) {
                for (int i = messageList.size() - 1; i >= 0; i--) {
                    Message message = messageList.get(i);
                    if (!message.isPrivateLog()) {
                        if (message.getSeq() <= lowerBoundSeq) {
                            break;
                        }
                    }

                    boolean isInIncomingList = false;
                    // Private logs come from the client, not the server, so they are always kept.
                    if(message.isPrivateLog()){
                        isInIncomingList = true;
                    }else {
                        for (int j = fetchMessageList.size() - 1; j >= 0; j--) {
                            Message fetchMessage = fetchMessageList.get(j);
                            if (message.getId().equals(fetchMessage.getId())) {
                                isInIncomingList = true;
                                break;
                            }
                        }
                    }
                    if (!isInIncomingList) {
                        messageList.remove(message);
                    }
                }
            }
            // After pruning, any fetched message flagged EDITED replaces its cached copy by id,
            // searching from the end.
            for (Message fetchMessage : fetchMessageList) {
                if (!fetchMessage.getFlag().equals(MessageFlag.EDITED)) {
                    continue;
                }
                synchronized (messageList) {
                    ListIterator<Message> liter = messageList.listIterator(messageList.size());
                    while (liter.hasPrevious()) {
                        Message message = liter.previous();
                        if (message.getId().equals(fetchMessage.getId())) {
                            // ListIterator.add inserts where the removed element was, so the
                            // edited copy keeps its position.
                            liter.remove();
                            liter.add(fetchMessage);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception during the merge is logged and swallowed, and the cache stays as far
            // as the merge got.
            BaseLog.e(Logger.LogType.TRACKING_LOG, "updateCache in MessageRepositoryImpl." + e.toString());
        }
    }

    private void updateCache(Message newMessage) {
        // Only the entered channel's cache is changed; the database update in event() still
        // happens either way.
        if (!isEntered(newMessage.getChannelId())) {
            return;
        }

        if (messageList.isEmpty()) {
            return;
        }

        synchronized (messageList) {
            ListIterator<Message> liter = messageList.listIterator(messageList.size());
            while (liter.hasPrevious()) {
                Message message = liter.previous();
                if (message.getId().equals(newMessage.getId())) {
                    liter.remove();
                    liter.add(newMessage);
                    break;
                }
            }
        }
        // Updated is published whenever the channel is entered and the cache is not empty, even if
        // no cached message had that id.
        messageEvent.onNext(new MessageEvent(newMessage, MessageEventType.Updated));
    }

    private void removeCache(String channelId, String messageId) {
        if (!isEntered(channelId)) {
            return;
        }

        if (messageList.isEmpty()) {
            return;
        }

        // Looks up by id only; a null token never matches.
        Message message = removeMessage(messageId, null);
        if (message != null) {
            messageEvent.onNext(new MessageEvent(message, MessageEventType.Deleted));
        }
    }

    /**
     * Three cases. An echo of our own pending send replaces its temp message and is published as
     * CreatedByMe. A newer positive seq is appended as Created. A seq of 0 is appended only if its
     * id is not cached. For example, with lastMessageSeq 200, seq 201 is appended and seq 150 is
     * dropped without an event.
     */
    private void fireMessageCreatedEvent(Message message) {
        if (!TextUtils.isEmpty(channelId) && !channelId.equals(message.getChannelId())) {
            // channelId 가 다르면 리스닝할 필요 없음
            return;
        }

        if (StringUtils.isNotEmpty(message.getToken()) && sendingMessageMap.containsKey(message.getToken())
                && sendingMessageMap.get(message.getToken()) != null) {
            // 보낸 메시지가 서버로 부터 생성됨
            sendingMessageMap.remove(message.getToken());
            // Replacing by id or token keeps the echo where its temp message sat instead of
            // appending a second copy.
            replaceOrInsertMessage(message);
            if (message.getSeq() != 0 && lastMessageSeq < message.getSeq()) {
                lastMessageSeq = message.getSeq();
            }
            messageEvent.onNext(new MessageEvent(message, MessageEventType.CreatedByMe));

        } else if (message.getSeq() != 0 && lastMessageSeq < message.getSeq()) {
            messageList.add(message);
            lastMessageSeq = message.getSeq();
            messageEvent.onNext(new MessageEvent(message, MessageEventType.Created));
        } else if (message.getSeq() == 0 && !hasMessage(message.getId())) {
            // Seq-0 messages do not move lastMessageSeq, so temp seqs are not affected by them.
            messageList.add(message);
            messageEvent.onNext(new MessageEvent(message, MessageEventType.Created));
        }
    }

    /**
     * Searches from the end, where recent messages sit, and matches by id only.
     */
    private boolean hasMessage(String messageId) {
        synchronized (messageList) {
            ListIterator<Message> liter = messageList.listIterator(messageList.size());
            while (liter.hasPrevious()) {
                Message message = liter.previous();
                if (message.getId().equals(messageId)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * If the token is already pending and still cached, for example on a retry, the cached
     * instance is returned and nothing is published. Otherwise the message is registered, appended
     * and announced as CreatedByMe.
     */
    private Message addOptimisticUpdateMessage(Message message) {
        int index = getExistMessageIndex(message);
        if (sendingMessageMap.get(message.getToken()) != null &&
                index != -1) {
            return messageList.get(index);
        }
        sendingMessageMap.put(message.getToken(), message);
        messageList.add(message);
        messageEvent.onNext(new MessageEvent(message, MessageEventType.CreatedByMe));

        return message;
    }

    /**
     * Tokens are compared ignoring case; a cached message with a null token never matches. Returns
     * -1 on an empty cache.
     */
    private int getExistMessageIndex(Message message) {
        if (!CollectionUtils.isEmpty(messageList)) {
            synchronized (messageList) {
                for (Message cached : messageList) {
                    if (message.getToken().equalsIgnoreCase(cached.getToken())) {
                        return messageList.indexOf(cached);
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Always completes: fetch errors are logged, not passed on, so callers can chain further steps
     * without onErrorComplete. The fetch runs on the io scheduler.
     */
    private Completable fetchUnknownMembers(List<Message> messageList) {
        return Completable.create(emitter -> {
            Set<String> unknownMemberIdList = getUnknownMemberIdList(messageList);
            memberRepository.fetchMember(unknownMemberIdList)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe((result) -> emitter.onComplete(),
                               (err) -> {
                                    BaseLog.w(err);
                                    emitter.onComplete();
                                });
        });
    }

    /**
     * Collects each sender, every member id found in system message text and the sender of a
     * forwarded original, then asks memberRepository which of them are unknown. An empty or null
     * list returns an empty set without asking.
     */
    private Set<String> getUnknownMemberIdList(List<Message> messages) {
        Set<String> unknownMemberIdList = new HashSet<>();
        if (messages == null || messages.isEmpty()) {
            return unknownMemberIdList;
        }

        for (Message message : messages) {
            unknownMemberIdList.add(message.getSenderId());
            if (message.getType() == MessageType.SYSTEM) {
                unknownMemberIdList.addAll(ChannelSystemMessage.findAllMemberIds(message.getText()));
            } else if (message.getType() == MessageType.FORWARD) {
                unknownMemberIdList.add(((MessageContentForward) message.getContent()).getForwardedMessageSenderId());
            }
        }
        return memberRepository.getUnknownMemberIds(unknownMemberIdList);
    }

    /**
     * Replaces the whole read-seq map with the server's answer and leaves out the active own
     * member id. A member missing from the answer loses its entry and then reads as 0.
     */
    private Completable fetchMemberReadSeqSync(String channelId) {
        return remote.fetchMemberReadSeq(channelId) // <user id, seq>
                .doOnSuccess(userSeq -> {
                    String activatedMyMemberId = DataComponent.getActivatedMyMemberId();
                    // 메세지 읽음 처리와 멤버 read seq 업데이트가 동시 호출시 불일치 발생할 수 있어서
                    // row lock 처럼 synchronized 해서 업데이트하고, 값 조회시도 synchronized 해준다
                    synchronized (memberReadSeqMap) {
                        memberReadSeqMap.clear();
                        for (Map.Entry<String, Long> entry : userSeq.entrySet()) {
                            // 내 정보는 모델에서 제외
                            if (activatedMyMemberId.equals(entry.getKey())) {
                                continue;
                            }
                            memberReadSeqMap.put(entry.getKey(), entry.getValue());
                        }
                    }
                }).ignoreElement();
    }

    /**
     * Returns 0 for a member with no entry or a null value, so any positive read seq counts as
     * newer.
     */
    private long getMemberReadSeq(String memberId) {
        synchronized (memberReadSeqMap) {
            if (!memberReadSeqMap.containsKey(memberId)) {
                return 0L;
            }

            Long seq = memberReadSeqMap.get(memberId);
            return seq != null ? seq : 0L;
        }
    }

    /**
     * Removes the last entry whose token equals token or whose id equals messageId, and only that
     * one. Callers pass null for the key they don't use, which never matches.
     */
    private Message removeMessage(String messageId, String token) {
        Message targetMessage = null;
        synchronized (messageList) {
            ListIterator<Message> liter = messageList.listIterator(messageList.size());
            while (liter.hasPrevious()) {
                Message message = liter.previous();
                if (message.getToken() != null && message.getToken().equals(token) ||
                        message.getId().equals(messageId)) {
                    liter.remove();
                    targetMessage = message;
                    break;
                }
            }
        }

        return targetMessage;
    }

    // A sent message does not take the place of a cached one that is still sending or failed
    private boolean isReplaceable(Message original, Message current) {
        // Only a SENT message meeting a SENDING or SENDING_FAILED original is refused; any other
        // pair, such as two SENT copies, can be replaced.
        return !(current.getSendStatus() == MessageSendingStatus.SENT
                && (original.getSendStatus() == MessageSendingStatus.SENDING
                || original.getSendStatus() == MessageSendingStatus.SENDING_FAILED));
    }

    /**
     * Within the last 100 entries, removes every entry with the new message's id or token, and
     * remembers the position of the replaceable ones so the new message can be put back there
     * once.
     */
    private void replaceOrInsertMessage(Message newMessage) {
        synchronized (messageList) {
            final int size = messageList.size();
            int lowerBound = Math.max(0, size - USER_INPUT_SEQ_GAP);
            int removeIdIndex = -1;
            int removeTokenIndex = -1;

            for (int i = size - 1; i >= lowerBound; i--) {
                Message message = messageList.get(i);
                if (message.getId().equals(newMessage.getId())) {
                    // Removing the entry at i shifts every later entry down one, so remembered
                    // indexes above i are lowered to stay correct.
                    if (removeIdIndex > i) removeIdIndex--;
                    if (removeTokenIndex > i) removeTokenIndex--;
                    if (isReplaceable(message, newMessage)) {
                        removeIdIndex = i;
                    }
                    messageList.remove(message);
                } else if (message.getToken() != null && message.getToken().equals(newMessage.getToken())) {
                    if (removeIdIndex > i) removeIdIndex--;
                    if (removeTokenIndex > i) removeTokenIndex--;
                    if (isReplaceable(message, newMessage)) {
                        removeTokenIndex = i;
                    }
                    messageList.remove(message);
                }
            }

            // With both indexes kept, the earlier one wins. For example, a size of 5 with a token
            // match at 4 and an id match at 2 ends with indexes 3 and 2, so the message goes in at
            // 2 of the 3 remaining entries.
            if (removeIdIndex >= 0 && removeTokenIndex >= 0) {
                final int insertIdx = Math.min(removeIdIndex, removeTokenIndex);
                messageList.add(insertIdx, newMessage);
            } else if (removeIdIndex >= 0 || removeTokenIndex >= 0) {
                // Only one index is non-negative here, and max picks it.
                final int insertIdx = Math.max(removeIdIndex, removeTokenIndex);
                messageList.add(insertIdx, newMessage);
            } else {
                // Nothing replaceable matched, including when matches were removed but refused, so
                // the message is appended.
                messageList.add(newMessage);
            }
        }
        // Clearing the token stops later token lookups, such as cancelSendingMessage or a resend,
        // from matching this now-confirmed message.
        newMessage.setToken(null);
    }
}
