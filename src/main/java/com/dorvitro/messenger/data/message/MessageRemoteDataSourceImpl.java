/*
 * Implements the remote message operations on top of the MessageApi and NoticeApi clients. The
 * fetch methods map a domain query type onto the server's paging parameters, unwrap the result,
 * and let each reply log attach its original from the response's reference map. Write operations
 * become Completables that only signal success or failure, and most are subscribed on the io
 * scheduler. Two nested enums translate domain enums into the string values the API expects.
 */
package com.dorvitro.messenger.data.message;

import android.text.TextUtils;

import com.dorvitro.messenger.data.ChannelLog;
import com.dorvitro.messenger.data.ChannelNotice;
import com.dorvitro.messenger.data.api.request.RequestEditMessage;
import com.dorvitro.messenger.data.api.request.RequestForwardMessage;
import com.dorvitro.messenger.data.api.request.RequestNotice;
import com.dorvitro.messenger.data.api.request.RequestSend;
import com.dorvitro.messenger.data.api.request.RequestUploadable;
import com.dorvitro.messenger.data.api.response.DMListResponse;
import com.dorvitro.messenger.data.api.response.DMResponse;
import com.dorvitro.messenger.data.api.response.ResponseChannelLogList;
import com.dorvitro.messenger.data.api.response.ResponseChannelRead;
import com.dorvitro.messenger.data.api.response.ResponseSearchedMessage;
import com.dorvitro.messenger.data.channel.api.NoticeApi;
import com.dorvitro.messenger.data.message.api.MessageApi;
import com.dorvitro.messenger.domain.GatheringType;
import com.dorvitro.messenger.domain.MessageQueryType;
import com.dorvitro.messenger.util.common.MediaUtil;
import com.dorvitro.messenger.util.common.StringUtils;

import io.reactivex.Single;
import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class MessageRemoteDataSourceImpl implements MessageRemoteDataSource {

    /**
     * Pairs each MessageQueryType with the direction string sent when fetching by message id.
     */
    enum QueryDirection {
        BOTH(MessageQueryType.Initial, "both"),
        BACKWARD(MessageQueryType.Before, "backward"),
        FORWARD(MessageQueryType.After, "forward");

        private final MessageQueryType queryType;
        private final String direction;

        public MessageQueryType getQueryType() {
            return this.queryType;
        }

        public String getDirection() {
            return this.direction;
        }


        QueryDirection(MessageQueryType queryType, String direction) {
            this.queryType = queryType;
            this.direction = direction;
        }

        /**
         * Any type without a match falls back to BOTH, and so does null, because every entry has a
         * non-null query type.
         */
        public static QueryDirection find(MessageQueryType queryType) {
            for (QueryDirection messageQueryDirection : QueryDirection.values()) {
                if (messageQueryDirection.getQueryType().equals(queryType)) {
                    return messageQueryDirection;
                }
            }
            return QueryDirection.BOTH;
        }
    }

    /**
     * Holds the API type value plus a file-type value. The empty string marks the two kinds that
     * take no file-type filter.
     */
    enum GatherQueryType {
        LINK(GatheringType.Link, "linkAll", ""),
        ALL_FILES(GatheringType.AllFiles, "fileAll", ""),
        IMAGE(GatheringType.Image, "fileAll", "image"),
        VIDEO(GatheringType.Video, "fileAll", "video"),
        DOCUMENT(GatheringType.Document, "fileAll", "document");

        private final GatheringType gatheringType;
        private final String apiTypeValue;
        private final String apiFileTypeValue;

        public GatheringType getGatheringType() {
            return this.gatheringType;
        }

        public String getApiTypeValue() {
            return this.apiTypeValue;
        }

        public String getApiFileTypeValue() {
            return this.apiFileTypeValue;
        }

        GatherQueryType(GatheringType gatheringType, String apiTypeValue, String apiFileTypeValue) {
            this.gatheringType = gatheringType;
            this.apiTypeValue = apiTypeValue;
            this.apiFileTypeValue = apiFileTypeValue;
        }

        /**
         * Unlike QueryDirection.find, an unmapped type throws here, and so does null.
         */
        public static GatherQueryType find(GatheringType gatheringType) {
            for (GatherQueryType queryType : GatherQueryType.values()) {
                if (queryType.getGatheringType().equals(gatheringType)) {
                    return queryType;
                }
            }
            throw new IllegalArgumentException("Invalid GatheringType : " + gatheringType);
        }
    }


    private final MessageApi messageApi;
    private final NoticeApi noticeApi;

    public MessageRemoteDataSourceImpl(MessageApi messageApi, NoticeApi noticeApi) {
        this.messageApi = messageApi;
        this.noticeApi = noticeApi;
    }

    @Override
    public Completable acl(String channelId, String attachmentKey) {
        return messageApi.checkFileAcl(channelId, attachmentKey);
    }

    @Override
    public Single<List<ChannelLog>> fetchMessage(String channelId, MessageQueryType queryType, long seq, int count) {
        // Initial is turned into a window centred on seq: it starts count below and asks for twice
        // as many. For example, seq 100 with count 20 becomes start 80 with count 40.
        if (queryType == MessageQueryType.Initial) {
            seq = seq - count;
        }

        if (queryType == MessageQueryType.Initial) {
            count = count * 2;
        }

        // A negative start is clamped to 0, so Initial with seq 10 and count 20 is sent as 0 with
        // count 40. The boolean flag is true for every type except Before.
        return messageApi.fetchMessages(channelId, seq >= 0 ? seq : 0, count, queryType != MessageQueryType.Before, false)
            .subscribeOn(Schedulers.io())
            .map(DMResponse::getResult)
                .map(this::adjustReplyLogs);
    }

    @Override
    public Single<List<ChannelLog>> fetchMessage(String channelId, String logId, MessageQueryType messageQueryType, int count) {
        // Fetching by id sends the direction string, with both for Initial and for any unmapped
        // type.
        QueryDirection direction = QueryDirection.find(messageQueryType);
        return messageApi.fetchMessages(channelId, logId, direction.getDirection(), count)
                .subscribeOn(Schedulers.io())
                .map(DMResponse::getResult)
                .map(this::adjustReplyLogs);
    }

    private List<ChannelLog> adjustReplyLogs(DMResponse.Result<ResponseChannelLogList> response) {
        // Originals of replied-to logs come from the response's originalLogMap reference, keyed by
        // Long.
        Map<Long, ChannelLog> channelLogMap = response.getReferenceMap("originalLogMap", ChannelLog.class);
        return Observable.fromIterable(response.getContent().logs)
            .map(channelLog -> {
                channelLog.adjustReplyMessage(channelLogMap);
                return channelLog;
            })
            .toList().blockingGet();
    }

    @Override
    public Single<Map<String, Long>> fetchMemberReadSeq(String channelId) {
        return messageApi.channelMembersReadSeq(channelId)
            .subscribeOn(Schedulers.io())
            .map(response -> response.getResult().getContents())
            .map(responseChannelReads -> {
                Map<String, Long> readSeqMap = new HashMap<>();
                // A null contents list gives an empty map. A member id that appears twice keeps
                // its last readSeq.
                if (null != responseChannelReads) {
                    for (ResponseChannelRead read : responseChannelReads) {
                        readSeqMap.put(read.memberId, read.readSeq);
                    }
                }
                return readSeqMap;
            });
    }

    @Override
    public Completable editMessage(String channelId, String messageId, String newMessageText) {
        RequestEditMessage request = new RequestEditMessage(newMessageText);
        // Only completion matters here, and the response body is dropped.
        return messageApi.editMessage(channelId, messageId, request).ignoreElement();
    }

    @Override
    public Completable sendMessage(String channelId, String text, String token) {
        RequestSend request = new RequestSend(channelId, text, token);

        return messageApi.sendMessage(channelId, request)
                .subscribeOn(Schedulers.io())
                .ignoreElement();
    }

    @Override
    public Completable sendSticker(String channelId, long stickerPackId, String stickerId, String token) {
        // The sticker is sent as text holding a JSON object with a fixed URL prefix, the pack id
        // as a number and the sticker id as a string.
        String text = "{\"prefixUrl\":\"/messenger/v1/api/stickers/\",\"stickerPackId\":" + stickerPackId + ",\"stickerId\":\"" + stickerId + "\"}";
        RequestSend request = new RequestSend(channelId, text, token);

        return messageApi.sendSticker(channelId, request)
                .subscribeOn(Schedulers.io())
                .ignoreElement();
    }

    @Override
    public Completable replyMessage(String channelId, String logId, String text, String token) {
        RequestSend request = new RequestSend(channelId, text, token);

        return messageApi.reply(channelId, logId, request)
                .subscribeOn(Schedulers.io())
                .ignoreElement();
    }

    @Override
    public Completable replySticker(String channelId, String logId, long stickerPackId, String stickerId, String token) {
        // Builds the same sticker JSON as sendSticker, but posts it through the reply endpoint.
        String text = "{\"prefixUrl\":\"/messenger/v1/api/stickers/\",\"stickerPackId\":" + stickerPackId + ",\"stickerId\":\"" + stickerId + "\"}";
        RequestSend request = new RequestSend(channelId, text, token);

        return messageApi.reply(channelId, logId, request)
                .subscribeOn(Schedulers.io())
                .ignoreElement();
    }

    @Override
    public Completable forwardMessage(String originChannelId, String messageId, String channelId, String targetChannelId, String token) {
        RequestForwardMessage request = new RequestForwardMessage(messageId, token);

        // The API takes its arguments in a different order from this method: channelId,
        // targetChannelId, the request, then originChannelId.
        return messageApi.forward(channelId, targetChannelId, request, originChannelId)
                .subscribeOn(Schedulers.io())
                .ignoreElement();
    }

    @Override
    public Single<Boolean> isUploadable(String channelId, String token) {
        RequestUploadable request = new RequestUploadable(token);

        // Success is turned into true, so false is never emitted and a refusal arrives as an
        // error.
        return messageApi.isUploadable(channelId, request).toSingle(() -> true);
    }

    @Override
    public Completable uploadFile(String channelId, String messageId, File file, String token) {
        String mimeType = MediaUtil.getMimeType(file);
        // The file part uses the full path as its filename and the MIME type from MediaUtil. The
        // file name, MIME type and token also go as separate form fields.
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("attach", file.getPath(),
                RequestBody.create(MediaType.parse(mimeType), file));

        MultipartBody.Part name = MultipartBody.Part.createFormData("fileName", file.getName());
        MultipartBody.Part mime = MultipartBody.Part.createFormData("mimeType", mimeType);
        MultipartBody.Part tknBody = MultipartBody.Part.createFormData("token", token);

        if (TextUtils.isEmpty(messageId)) {
            return messageApi.sendFile(channelId, filePart, name, mime, tknBody)
                    .subscribeOn(Schedulers.io())
                    .ignoreElement();
        } else {
            return messageApi.replyFile(channelId, messageId, filePart, name, mime, tknBody)
                    .subscribeOn(Schedulers.io())
                    .ignoreElement();
        }
    }

    @Override
    public Completable delete(String channelId, String messageId) {
        return messageApi.deleteMessage(channelId, messageId)
                .subscribeOn(Schedulers.io())
                .ignoreElement();
    }

    @Override
    public Single<List<ResponseSearchedMessage>> searchMessages(String channelId, long organizationId, String query, String token, int limit, String pageToken) {
        Single<DMListResponse<ResponseSearchedMessage>> single;

        // An empty channelId uses the organization-wide search, and otherwise the search is
        // limited to the channel. The long argument goes out as organizationId either way.
        if (StringUtils.isEmpty(channelId)) {
            single = messageApi.searchMessages(organizationId, query, token, limit, pageToken);
        } else {
            single = messageApi.searchMessages(channelId, organizationId, query, token, limit, pageToken);
        }

        return single.subscribeOn(Schedulers.io())
                .map(response -> response.getResult().getContents());
    }

    @Override
    public Single<List<ChannelLog>> gather(String channelId, GatheringType gatheringType, int limit, int offset) {
        GatherQueryType queryType = GatherQueryType.find(gatheringType);
        String apiTypeValue = queryType.getApiTypeValue();
        String apiFileTypeValue = queryType.getApiFileTypeValue();
        Single<DMListResponse<ChannelLog>> single;
        // This is true when no channel is given, which selects the endpoints that gather across
        // all channels.
        boolean incluideChannel = StringUtils.isEmpty(channelId);

        // LINK and ALL_FILES query by type alone, while IMAGE, VIDEO and DOCUMENT also pass their
        // file type under the shared fileAll type.
        switch (queryType) {
            case LINK:
            case ALL_FILES:
                single = incluideChannel ? messageApi.gatherAll(apiTypeValue, limit, offset)
                                         : messageApi.gatherInChannel(channelId, apiTypeValue, limit, offset);
                break;
            case IMAGE:
            case VIDEO:
            case DOCUMENT:
                single = incluideChannel ? messageApi.gatherSpecificFileTypeAll(apiTypeValue, apiFileTypeValue, limit, offset)
                                         : messageApi.gatherSpecificFileTypeInChannel(channelId, apiTypeValue, apiFileTypeValue, limit, offset);
                break;

            default:
                return Single.error(new IllegalArgumentException("Invalid Gathering Type. [" + gatheringType + "]"));
        }

        return single.subscribeOn(Schedulers.io())
                     .map(response -> response.getResult().getContents())
                     .flatMapObservable(Observable::fromIterable)
                     .doOnNext(channelLog -> channelLog.adjustReplyMessage(Collections.emptyMap()))
                     .toList();
    }

    @Override
    public Completable registerNotice(String channelId, String messageId) {
        return noticeApi.registerNotice(channelId, new RequestNotice(messageId));
    }

    @Override
    public Single<ChannelNotice> getCurrentNotice(String channelId) {
        return noticeApi.getCurrentNotice(channelId).map(response -> {
            ChannelNotice currentNotice = response.getResult().getContent().getNotices();
            // A missing current notice becomes ChannelNotice.EMPTY_NOTICE so the Single still
            // emits a value, because RxJava's map does not accept null.
            return currentNotice == null ? ChannelNotice.EMPTY_NOTICE : currentNotice;
        });
    }

    @Override
    public Completable unregisterNotice(String channelId) {
        return noticeApi.unregisterNotice(channelId);
    }

    @Override
    public Single<List<ChannelNotice>> getRecentNotices(String channelId) {
        return noticeApi.getRecentNotices(channelId).map(response -> response.getResult().getContent().getNotices());
    }
}
