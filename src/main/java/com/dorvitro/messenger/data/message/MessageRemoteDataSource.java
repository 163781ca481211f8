/*
 * Declares the network operations for messages and channel notices: fetching message pages by seq
 * or by message id, reading member read positions, sending, replying, forwarding, editing,
 * deleting and uploading, searching and gathering, and managing notices. Data comes back as RxJava
 * Singles, and actions that only need an acknowledgement come back as Completables.
 */
package com.dorvitro.messenger.data.message;

import com.dorvitro.messenger.data.ChannelLog;
import com.dorvitro.messenger.data.ChannelNotice;
import com.dorvitro.messenger.data.api.response.ResponseSearchedMessage;
import com.dorvitro.messenger.domain.GatheringType;
import com.dorvitro.messenger.domain.MessageQueryType;

import io.reactivex.Single;
import io.reactivex.Completable;

import java.io.File;
import java.util.List;
import java.util.Map;

public interface MessageRemoteDataSource {
    Single<List<ChannelLog>> fetchMessage(String channelId, MessageQueryType queryType, long seq, int count);
    /**
     * Fetches a page anchored on a message id rather than a seq.
     */
    Single<List<ChannelLog>> fetchMessage(String channelId, String logId, MessageQueryType messageQueryType, int count);

    /**
     * Maps each member id to the seq that member has read.
     */
    Single<Map<String, Long>> fetchMemberReadSeq(String channelId);

    Completable editMessage(String channelId, String messageId, String text);
    Completable sendMessage(String channelId, String text, String token);
    Completable sendSticker(String channelId, long stickerPackId, String stickerId, String token);
    Completable replyMessage(String channelId, String messageId, String text, String token);
    Completable replySticker(String channelId, String messageId, long stickerPackId, String stickerId, String token);
    Completable forwardMessage(String originChannelId, String messageId, String channelId, String targetChannelId, String token);
    /**
     * Emits true on success; any refusal reaches the caller as an error.
     */
    Single<Boolean> isUploadable(String channelId, String token);
    /**
     * An empty messageId uploads a new file message, while a non-empty one sends the file as a
     * reply to that message.
     */
    Completable uploadFile(String channelId, String messageId, File file, String token);
    Completable delete(String channelId, String messageId);
    Completable acl(String channelId, String fileId);
    /**
     * The long argument is passed on as an organization id. An empty channelId searches outside
     * any single channel.
     */
    Single<List<ResponseSearchedMessage>> searchMessages(String channelId, long seq, String query, String token, int limit, String pageToken);
    Single<List<ChannelLog>> gather(String channelId, GatheringType gatheringType, int limit, int offset);

    Completable registerNotice(String channelId, String noticeId);
    Single<ChannelNotice> getCurrentNotice(String channelId);
    Completable unregisterNotice(String channelId);
    Single<List<ChannelNotice>> getRecentNotices(String channelId);
}
