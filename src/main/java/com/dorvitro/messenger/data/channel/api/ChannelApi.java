/*
 * Declares the Retrofit endpoints for channel data: listing and fetching channels, creating
 * private and direct channels, membership, read position, preferences, display, translation,
 * profile images, favorites, management mode, mail settings, copying, and two storage usage
 * queries. Each method maps to one HTTP request, with path parameters filling the braces in the
 * route and the body object serialized as JSON. Calls whose payload is needed return a Single
 * wrapping a DMResponse or DMListResponse, while calls that only need success or failure return
 * Completable. Routes mix the singular channel prefix and the plural channels prefix, so a new
 * endpoint must copy the exact prefix of the route it targets.
 */
package com.dorvitro.messenger.data.channel.api;

import com.dorvitro.messenger.data.ChannelMember;
import com.dorvitro.messenger.data.Preference;
import com.dorvitro.messenger.data.api.request.RequestChannelAdminMode;
import com.dorvitro.messenger.data.api.request.RequestChannelMember;
import com.dorvitro.messenger.data.api.request.RequestChannelMemberRole;
import com.dorvitro.messenger.data.api.request.RequestChannelRead;
import com.dorvitro.messenger.data.api.request.RequestCopyChannel;
import com.dorvitro.messenger.data.api.request.RequestCreateDirectChannel;
import com.dorvitro.messenger.data.api.request.RequestCreateFavoritesChannel;
import com.dorvitro.messenger.data.api.request.RequestCreatePrivateChannel;
import com.dorvitro.messenger.data.api.request.RequestDisplay;
import com.dorvitro.messenger.data.api.request.RequestKickMember;
import com.dorvitro.messenger.data.api.request.RequestPreferences;
import com.dorvitro.messenger.data.api.response.DMListResponse;
import com.dorvitro.messenger.data.api.response.DMMeteringResponse;
import com.dorvitro.messenger.data.api.response.DMResponse;
import com.dorvitro.messenger.data.api.response.DMTenantMeteringResponse;
import com.dorvitro.messenger.data.api.response.ResponseChannel;
import com.dorvitro.messenger.data.api.response.ResponseChannelAdmin;
import com.dorvitro.messenger.data.api.response.ResponseChannelMail;
import com.dorvitro.messenger.data.api.response.ResponseChannelMemberRole;
import com.dorvitro.messenger.data.api.response.ResponseChannelRead;
import com.dorvitro.messenger.data.api.response.ResponseCopyChannel;
import com.dorvitro.messenger.data.api.response.ResponseDisplay;
import com.dorvitro.messenger.data.api.response.ResponseFavorites;
import com.dorvitro.messenger.data.api.response.ResponseInviteMember;
import com.dorvitro.messenger.data.api.response.ResponseKickMember;
import com.dorvitro.messenger.entity.FavoriteChannel;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;
import java.util.Map;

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

/**
 * Channel Api
 */
public interface ChannelApi {
    /**
     * Unlike every other route here, this path has no leading slash, so Retrofit resolves it
     * against the base URL's path instead of the host root. The flags query requests system,
     * normal and archived channels in one list.
     */
    @Headers("Content-Type: application/json")
    @GET("messenger/v1/api/channels?flags=SYSTEM,NORMAL,ARCHIVED")
    Single<DMListResponse<ResponseChannel>> fetchChannels();

    @Headers("Content-Type: application/json")
    @GET("/messenger/v1/api/channel/{channelId}")
    Single<DMResponse<ResponseChannel>> fetchChannel(@Path("channelId") String channelId);

    /**
     * The two createChannel overloads share a name and differ only by body type. A
     * RequestCreatePrivateChannel goes to the private route and a RequestCreateDirectChannel to
     * the direct route, and Java picks the overload from the argument's static type.
     */
    @Headers("Content-Type: application/json")
    @POST("/messenger/v1/api/channel/private")
    Single<DMResponse<ResponseChannel>> createChannel(@Body RequestCreatePrivateChannel channel);

    @Headers("Content-Type: application/json")
    @POST("/messenger/v1/api/channel/direct")
    Single<DMResponse<ResponseChannel>> createChannel(@Body RequestCreateDirectChannel channel);

    /**
     * Archive and unarchive are separate PUT routes with no body, and the Completable ignores any
     * response content.
     */
    @Headers("Content-Type: application/json")
    @PUT("/messenger/v1/api/channel/{channelId}/archive")
    Completable setArchive(@Path("channelId") String channelId);

    @Headers("Content-Type: application/json")
    @PUT("/messenger/v1/api/channel/{channelId}/unarchive")
    Completable setUnarchive(@Path("channelId") String channelId);

    /**
     * The map is sent as a flat JSON object of string keys and values, so its keys must match the
     * field names the server expects.
     */
    @Headers("Content-Type: application/json")
    @PUT("/messenger/v1/api/channel/{channelId}")
    Single<DMResponse<ResponseChannel>> setChannelTitleWithDescription(@Path("channelId") String channelId, @Body Map<String, String> titleWithDesc);

    @Headers("Content-Type: application/json")
    @GET("/messenger/v1/api/channel/{channelId}/members")
    Single<DMResponse<ResponseChannelMemberRole>> getChannelMembersRole(@Path("channelId") String channelId);

    /**
     * A role is changed with a POST to the per-member set-role route, while the roles of all
     * members are read with the GET above.
     */
    @Headers("Content-Type: application/json")
    @POST("/messenger/v1/api/channel/{channelId}/members/{memberId}/set-role")
    Completable setChannelMemberRole(@Path("channelId") String channelId, @Path("memberId") String memberId, @Body RequestChannelMemberRole role);

    /**
     * Leave and invite share the singular member route and differ only by method: PUT here, POST
     * below with the members in the body.
     */
    @Headers("Content-Type: application/json")
    @PUT("/messenger/v1/api/channel/{channelId}/member")
    Single<DMResponse<ChannelMember>> leave(@Path("channelId") String channelId);

    @Headers("Content-Type: application/json")
    @POST("/messenger/v1/api/channel/{channelId}/member")
    Single<DMResponse<ResponseInviteMember>> inviteMembers(@Path("channelId") String channelId, @Body RequestChannelMember member);

    /**
     * Kicking uses the plural members route with PUT, which is distinct from the singular member
     * route used by leave and invite.
     */
    @Headers("Content-Type: application/json")
    @PUT("/messenger/v1/api/channel/{channelId}/members")
    Single<DMResponse<ResponseKickMember>> kickMembers(@Path("channelId") String channelId, @Body RequestKickMember members);

    @Headers("Content-Type: application/json")
    @PUT("/messenger/v1/api/channel/{channelId}/member/seq")
    Single<DMResponse<ResponseChannelRead>> read(@Path("channelId") String channelId, @Body RequestChannelRead channelRead);

    /**
     * Preferences are read as a DMListResponse of Preference but written as a JSON array of
     * RequestPreferences. The write answers with a single Preference wrapper, not a list.
     */
    @Headers("Content-Type: application/json")
    @GET("/messenger/v1/api/channel/{channelId}/preferences")
    Single<DMListResponse<Preference>> getChannelPreferences(@Path("channelId") String channelId);

    @Headers("Content-Type: application/json")
    @POST("/messenger/v1/api/channel/{channelId}/preferences")
    Single<DMResponse<Preference>> setChannelPreferences(@Path("channelId") String channelId, @Body List<RequestPreferences> preferencesList);

    @Headers("Content-Type: application/json")
    @PUT("/messenger/v1/api/channel/{channelId}/display")
    Single<DMResponse<ResponseDisplay>> setDisplay(@Path("channelId") String channelId, @Body RequestDisplay channelDisplay);

    /**
     * The translate setting travels as an integer query parameter rather than in a body, so it
     * appears in the request URL.
     */
    @Headers("Content-Type: application/json")
    @PUT("/messenger/v1/api/channels/{channelId}/translate")
    Single<DMResponse<ResponseChannel>> setTranslateFlag(@Path("channelId") String channelId, @Query("translate") int translateFlag);

    @Multipart
    @POST("/messenger/v1/api/channels/{channelId}/image")
    Completable uploadProfileImage(@Path("channelId") String channelId, @Part MultipartBody.Part part);


    /**
     * Both storage usage queries live under the v2 metering routes rather than the messenger API.
     * Their responses are dedicated types instead of a DMResponse wrapper.
     */
    @Headers("Content-Type: application/json")
    @GET("/v2/mapi/metering/members/me/detail-usage")
    Single<DMMeteringResponse> fetchAccountStorageUsage();

    @Headers("Content-Type: application/json")
    @GET("/v2/mapi/metering/messenger-usage")
    Single<DMTenantMeteringResponse> fetchTenantStorageUsage();

    /**
     * Favorites are read for the current member with responseType all and the same three channel
     * flags as the channel list.
     */
    @Headers("Content-Type: application/json")
    @GET("/messenger/v1/api/members/me/favorites?responseType=all&flags=SYSTEM,NORMAL,ARCHIVED")
    Single<DMResponse<ResponseFavorites>> fetchFavoriteChannels();

    /**
     * Creating and deleting favorites both use the folders route with an isFolder query flag, so
     * one route is reused with the flag set to true or false.
     */
    @Headers("Content-Type: application/json")
    @POST("/messenger/v1/api/members/{memberId}/favorites/folders")
    Single<DMResponse<FavoriteChannel>> createFavoriteChannel(@Path("memberId") String memberId
            , @Query("isFolder") boolean isFolder
            , @Body RequestCreateFavoritesChannel folder);

    /**
     * Deleting returns a ResponseFavorites payload, the same type as the favorites fetch, rather
     * than completing without a body.
     */
    @Headers("Content-Type: application/json")
    @DELETE("/messenger/v1/api/members/{memberId}/favorites/folders/{folderId}")
    Single<DMResponse<ResponseFavorites>> deleteFavorite(@Path("memberId") String memberId,
                                            @Path("folderId") String folderId,
                                            @Query("isFolder") boolean isFolder);

    /**
     * Management mode is read and written on the same plural channels management route. GET
     * returns ResponseChannelAdmin, and PUT sends RequestChannelAdminMode as a Completable.
     */
    @Headers("Content-Type: application/json")
    @GET("/messenger/v1/api/channels/{channelId}/management")
    Single<DMResponse<ResponseChannelAdmin>> getAdminMode(@Path("channelId") String channelId);

    @Headers("Content-Type: application/json")
    @PUT("/messenger/v1/api/channels/{channelId}/management")
    Completable setAdminMode(@Path("channelId") String channelId, @Body RequestChannelAdminMode member);

    @Headers("Content-Type: application/json")
    @GET("/messenger/v1/api/channels/{channelId}/mail")
    Single<DMResponse<ResponseChannelMail>> getChannelMailSetting(@Path("channelId") String channelId);

    /**
     * Copying posts a RequestCopyChannel body to the singular channel copy route and returns the
     * result as ResponseCopyChannel.
     */
    @Headers("Content-Type: application/json")
    @POST("/messenger/v1/api/channel/{channelId}/copy")
    Single<DMResponse<ResponseCopyChannel>> copyChannel(@Path("channelId") String channelId, @Body RequestCopyChannel channel);
}
