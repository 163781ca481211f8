/*
 * Retrofit interface declaring the messenger HTTP endpoints for channel logs (messages): paging,
 * reply, forward, edit, delete, search, quick-search gathering, member read positions, upload and
 * file checks, and sending text, stickers and files. Every method returns an RxJava Single or
 * Completable, so no request is sent until the result is subscribed. Most calls declare a JSON
 * content type, while the two file endpoints send multipart bodies built from caller-supplied
 * parts.
 */
package com.dorvitro.messenger.data.message.api;

import com.dorvitro.messenger.data.ChannelLog;
import com.dorvitro.messenger.data.api.request.RequestEditMessage;
import com.dorvitro.messenger.data.api.request.RequestForwardMessage;
import com.dorvitro.messenger.data.api.request.RequestSend;
import com.dorvitro.messenger.data.api.request.RequestUploadable;
import com.dorvitro.messenger.data.api.response.DMListResponse;
import com.dorvitro.messenger.data.api.response.DMResponse;
import com.dorvitro.messenger.data.api.response.ResponseChannelLogList;
import com.dorvitro.messenger.data.api.response.ResponseChannelRead;
import com.dorvitro.messenger.data.api.response.ResponseSearchedMessage;

import io.reactivex.Completable;
import io.reactivex.Single;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface MessageApi {

    /**
     * Pages logs by sequence number: seq is the anchor, limit caps the count, and isForward picks
     * the direction. setLastChannel is passed through as a query flag.
     */
    @GET("/messenger/v1/api/channel/{channelId}/logs")
    @Headers("Content-Type: application/json")
    Single<DMResponse<ResponseChannelLogList>> fetchMessages(
            @Path("channelId") String channelId,
            @Query("seq") long seq,
            @Query("limit") int limit,
            @Query("isForward") boolean isForward,
            @Query("setLastChannel") boolean isSetLastChannel
    );

    /**
     * Same path as the method above but anchored by log id with a direction string. Java tells the
     * overloads apart by the second parameter type, String versus long.
     */
    @GET("/messenger/v1/api/channel/{channelId}/logs")
    @Headers("Content-Type: application/json")
    Single<DMResponse<ResponseChannelLogList>> fetchMessages(
            @Path("channelId") String channelId,
            @Query("logId") String messageId,
            @Query("direction") String direction,
            @Query("limit") int limit
    );

    /**
     * Posts a new message as a reply to originalLogId in channelId and returns the created log.
     */
    @POST("/messenger/v1/api/channels/{channelId}/logs/{originalLogId}/reply")
    @Headers("Content-Type: application/json")
    Single<DMResponse<ChannelLog>> reply(@Path("channelId") String channelId,
                                         @Path("originalLogId") String originalLogId,
                                         @Body RequestSend request);

    /**
     * The path names the source channel and log. The destination goes only in the "to" query as a
     * member id, and the server's new log comes back in the response.
     */
    @POST("/messenger/v1/api/channels/{originalChannelId}/logs/{originalLogId}/forward")
    @Headers("Content-Type: application/json")
    Single<DMResponse<ChannelLog>> forward(@Path("originalChannelId") String originalChannelId,
                                           @Path("originalLogId") String originalLogId,
                                           @Body RequestForwardMessage request,
                                           @Query("to") String memberId);

    /**
     * Edits a log, and the {messageId} placeholder is bound to the parameter named logId. The
     * response body type is left raw, so callers get an untyped DMResponse.
     */
    @PUT("/messenger/v1/api/channels/{channelId}/logs/{messageId}")
    @Headers("Content-Type: application/json")
    Single<DMResponse> editMessage(@Path("channelId") String channelId,
                                   @Path("messageId") String logId,
                                   @Body RequestEditMessage request);

    /**
     * Deletes by the same path as editMessage, and the result is likewise an untyped DMResponse.
     */
    @DELETE("/messenger/v1/api/channels/{channelId}/logs/{messageId}")
    @Headers("Content-Type: application/json")
    Single<DMResponse> deleteMessage(@Path("channelId") String channelId,
                                     @Path("messageId") String logId);

    @GET("/messenger/v1/api/search")
    @Headers("Content-Type: application/json")
    Single<DMListResponse<ResponseSearchedMessage>> searchMessages(
            @Query("from") long from,
            @Query("queries") String query,
            @Query("sentMemberIds") String memberIds,
            @Query("size") int size,
            @Query("mentionType") String mentionType
    );

    /**
     * Same search limited to one channel through the path, with the same null handling for the
     * optional filters.
     */
    @GET("/messenger/v1/api/channels/{channelId}/search")
    @Headers("Content-Type: application/json")
    Single<DMListResponse<ResponseSearchedMessage>> searchMessages(
            @Path("channelId") String channelId,
            @Query("from") long from,
            @Query("queries") String query,
            @Query("sentMemberIds") String memberIds,
            @Query("size") int size,
            @Query("mentionType") String mentionType
    );

    /**
     * Quick-search gathering across channels by type, paged with int from and size.
     */
    @GET("/messenger/v1/api/quick-search")
    @Headers("Content-Type: application/json")
    Single<DMListResponse<ChannelLog>> gatherAll(@Query("type") String type,
                                                 @Query("from") int from,
                                                 @Query("size") int size);

    /**
     * Same gathering narrowed by a fileType query. A null fileType is left off the request.
     */
    @GET("/messenger/v1/api/quick-search")
    @Headers("Content-Type: application/json")
    Single<DMListResponse<ChannelLog>> gatherSpecificFileTypeAll(
                                            @Query("type") String type,
                                            @Query("fileType") String fileType,
                                            @Query("from") int from,
                                            @Query("size") int size);

    /**
     * Channel-scoped version of gatherAll.
     */
    @GET("/messenger/v1/api/channels/{channelId}/quick-search")
    @Headers("Content-Type: application/json")
    Single<DMListResponse<ChannelLog>> gatherInChannel(
            @Path("channelId") String channelId,
            @Query("type") String type,
            @Query("from") int from,
            @Query("size") int size);

    /**
     * Channel-scoped version of gatherSpecificFileTypeAll.
     */
    @GET("/messenger/v1/api/channels/{channelId}/quick-search")
    @Headers("Content-Type: application/json")
    Single<DMListResponse<ChannelLog>> gatherSpecificFileTypeInChannel(
            @Path("channelId") String channelId,
            @Query("type") String type,
            @Query("fileType") String fileType,
            @Query("from") int from,
            @Query("size") int size);

    /**
     * Returns one ResponseChannelRead per channel member, carrying that member's read sequence.
     */
    @GET("/messenger/v1/api/channel/{channelId}/members/seq")
    @Headers("Content-Type: application/json")
    Single<DMListResponse<ResponseChannelRead>> channelMembersReadSeq(@Path("channelId") String channelId);

    /**
     * A Completable that finishes on a successful status and drops the body. A non-2xx status
     * arrives as an error, which is how a refused upload is signalled.
     */
    @POST("/messenger/v1/api/channels/{channelId}/files/uploadable")
    @Headers("Content-Type: application/json")
    Completable isUploadable(@Path("channelId") String channelId,
                             @Body RequestUploadable request);

    /**
     * Like isUploadable, success or failure of this Completable is the whole answer to the access
     * check.
     */
    @GET("/messenger/v1/api/channels/{channelId}/files/{fileId}/acl")
    @Headers("Content-Type: application/json")
    Completable checkFileAcl(@Path("channelId") String channelId,
                             @Path("fileId") String fileId);

    /**
     * Text sends and stickers share RequestSend but go to different paths, so the caller picks the
     * endpoint by content kind.
     */
    @POST("/messenger/v1/api/channelLogs/{channelId}")
    @Headers("Content-Type: application/json")
    Single<DMResponse<ChannelLog>> sendMessage(
            @Path("channelId") String channelId,
            @Body RequestSend request);

    /**
     * Same body and response as sendMessage on the sticker path.
     */
    @POST("/messenger/v1/api/stickers/{channelId}")
    @Headers("Content-Type: application/json")
    Single<DMResponse<ChannelLog>> sendSticker(
            @Path("channelId") String channelId,
            @Body RequestSend request);

    /**
     * No JSON header here, because Retrofit sets the multipart content type. Each part is built by
     * the caller, and a null part is left out of the body.
     */
    @Multipart
    @POST("/messenger/v1/api/channel/{channelId}/file")
    Single<DMResponse<ChannelLog>> sendFile(@Path("channelId") String channelId,
                                            @Part MultipartBody.Part file,
                                            @Part MultipartBody.Part organizationId,
                                            @Part MultipartBody.Part logToken,
                                            @Part MultipartBody.Part cmdToken);

    /**
     * Carries the uploaded file and a replyFile part alongside organization and log tokens, with
     * no cmdToken part, unlike sendFile.
     */
    @Multipart
    @POST("/messenger/v1/api/channel/{channelId}/logs/{originalLogId}/reply-file")
    Single<DMResponse<ChannelLog>> replyFile(@Path("channelId") String channelId,
                                             @Path("originalLogId") String originalLogId,
                                             @Part MultipartBody.Part file,
                                             @Part MultipartBody.Part replyFile,
                                             @Part MultipartBody.Part organizationId,
                                             @Part MultipartBody.Part logToken
    );
}
