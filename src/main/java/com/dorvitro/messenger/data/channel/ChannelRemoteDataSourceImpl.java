/*
 * Wraps the channel REST calls behind ChannelRemoteDataSource by building request objects, calling
 * ChannelApi and reshaping the replies. Calls that return data unwrap the envelope through
 * getResult() and usually getContent(), while Completable calls drop the reply with ignoreElement.
 * Some calls move the network work onto Schedulers.io() and some retry after failure, each chosen
 * per method. The only state is the injected ChannelApi, so methods are independent and need no
 * call order.
 */
package com.dorvitro.messenger.data.channel;

import com.dorvitro.messenger.data.Favorites;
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
import com.dorvitro.messenger.data.api.response.DMResponse;
import com.dorvitro.messenger.data.api.response.ResponseChannel;
import com.dorvitro.messenger.data.api.response.ResponseChannelAdmin;
import com.dorvitro.messenger.data.api.response.ResponseChannelMail;
import com.dorvitro.messenger.data.api.response.ResponseChannelMemberRole;
import com.dorvitro.messenger.data.api.response.ResponseChannelRead;
import com.dorvitro.messenger.data.api.response.ResponseCopyChannel;
import com.dorvitro.messenger.data.api.response.ResponseMetering;
import com.dorvitro.messenger.data.api.response.ResponseTenantMetering;
import com.dorvitro.messenger.data.channel.api.ChannelApi;
import com.dorvitro.messenger.data.member.MessengerMemberMapper;
import com.dorvitro.messenger.entity.ChannelMemberRole;
import com.dorvitro.messenger.entity.NotificationType;
import com.dorvitro.messenger.util.common.MediaUtil;

import io.reactivex.Completable;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ChannelRemoteDataSourceImpl implements ChannelRemoteDataSource {
    private final ChannelApi channelApi;
    /**
     * retry(RETRY_LIMIT) resubscribes after up to three failures, so a call is attempted at most
     * four times.
     */
    private static final int RETRY_LIMIT = 3;

    public ChannelRemoteDataSourceImpl(ChannelApi channelApi) {
        this.channelApi = channelApi;
    }
    @Override
    public Single<ResponseChannel> createChannel(String orgId, String userId) {
        final RequestCreateDirectChannel request = new RequestCreateDirectChannel();
        // Direct channels are created with a fixed capacity of 2, and the other member is named by
        // directMemberId.
        request.capacity = 2;
        request.directMemberId = userId;
        request.orgId = orgId;

        return channelApi.createChannel(request).subscribeOn(Schedulers.io()).map(dmResponse -> dmResponse.getResult().getContent());
    }

    @Override
    public Single<ResponseChannel> createChannel(String orgId, String title, String description, List<String> members) {
        final RequestCreatePrivateChannel car = new RequestCreatePrivateChannel();
        car.orgId = orgId;
        // The title is trimmed before sending, so it must not be null.
        car.title = title.trim();
        car.memberIds = members;
        car.description = description;
        // Private channels are created with a fixed capacity of 100, whatever the size of the
        // member list.
        car.capacity = 100;

        return channelApi.createChannel(car)
                .subscribeOn(Schedulers.io()).
                map(dmResponse -> dmResponse.getResult().getContent());
    }

    @Override
    public Single<ResponseChannel> fetchChannel(final String channelId) {
        return channelApi.fetchChannel(channelId)
                .subscribeOn(Schedulers.io()).map(
                        dmResponse -> dmResponse.getResult().getContent());
    }

    @Override
    public Single<Map.Entry<List<ResponseChannel>, Favorites>> fetchChannel() {

        // Pairs the channel list with the favorites held in the reply's shortcuts, so callers get
        // both from one request.
        return channelApi.fetchFavoriteChannels()
                .subscribeOn(Schedulers.io()).map(dmListResponse ->
                        new AbstractMap.SimpleImmutableEntry<>(dmListResponse.getResult().getContent().channels, dmListResponse.getResult().getContent().shortcuts.favorites));
    }

    @Override
    public Completable removeChannelMember(final String channelId, final Set<String> memberList) {
        final RequestKickMember rkm = new RequestKickMember(memberList);
        // The server reply is discarded, and only success or failure reaches the caller.
        return channelApi.kickMembers(channelId, rkm).ignoreElement();
    }

    @Override
    public Completable updateTitle(final String channelId, String title) {
        final Map<String, String> data = new HashMap<>();
        // Only the "title" key is put in the map, so this request changes only the title. The
        // value is trimmed, which requires a non-null title.
        data.put("title", title.trim());

        return updateChannelInfo(channelId, data);
    }

    @Override
    public Completable updateDescription(String channelId, String description) {
        Map<String, String> data = new HashMap<>();
        // Unlike the title, the description is sent untrimmed, and it reuses the same endpoint
        // with only a "description" key.
        data.put("description", description);

        return updateChannelInfo(channelId, data);
    }

    @Override
    public Completable uploadProfileImage(final String channelId, final File image) {
        // The MIME type comes from the file. The form field is named "attach", and the file name
        // is used as the part's filename.
        final String mimeType = MediaUtil.getMimeType(image);
        final MultipartBody.Part body = MultipartBody.Part.createFormData("attach",
                image.getName(), RequestBody.create(MediaType.parse(mimeType), image));
        return channelApi.uploadProfileImage(channelId, body);
    }


    @Override
    public Completable inviteMember(final String channelId, final List<String> memberList) {
        // A null or empty list fails at once with an error, and no request is made.
        if (memberList == null || memberList.isEmpty()) {
            return Completable.error(new Throwable("MemberIdList is empty."));
        }
        final RequestChannelMember car = new RequestChannelMember(channelId, memberList);
        return channelApi.inviteMembers(channelId, car)
                .ignoreElement();
    }

    @Override
    public Single<String> copyChannel(final String channelId) {
        RequestCopyChannel copy = new RequestCopyChannel(true);
        // Copies the channel with the request flag set to true, and returns only the new channel's
        // id taken from the reply content.
        return channelApi.copyChannel(channelId, copy).map(DMResponse::getResult).map(DMResponse.Result::getContent).map(ResponseCopyChannel::getChannelId);
    }

    @Override
    public Single<List<ResponseChannelMemberRole.MemberRole>> getMemberRoles(String channelId) {
        // The retry sits before the mapping steps, so only failures of the request itself are
        // retried and a mapping error reaches the caller at once.
        return channelApi.getChannelMembersRole(channelId).retry(RETRY_LIMIT).map(DMResponse::getResult)
                .map(DMResponse.Result::getContent).map(ResponseChannelMemberRole::getMembers);
    }

    @Override
    public Completable setMemberRole(String channelId, String memberId, ChannelMemberRole memberRole) {
        // The enum role is turned into the server's role string by MessengerMemberMapper before
        // sending.
        RequestChannelMemberRole requestChannelMemberRole = new RequestChannelMemberRole(MessengerMemberMapper.getRoleString(memberRole));
        return channelApi.setChannelMemberRole(channelId, memberId, requestChannelMemberRole);
    }

    @Override
    public Completable leave(String channelId) {
        return channelApi.leave(channelId).ignoreElement();
    }

    @Override
    public Completable removeFavorite(String orgId, String chatId) {
        // Here chatId is passed before orgId, which is the order deleteFavorite takes them.
        return channelApi.deleteFavorite(chatId, orgId, false).retry(RETRY_LIMIT).subscribeOn(Schedulers.io()).ignoreElement();
    }

    @Override
    public Completable addFavorite(String chatId, String orgId) {
        RequestCreateFavoritesChannel create = new RequestCreateFavoritesChannel();
        create.channelId = chatId;
        // Only the channel id is set on the request, and orgId travels as a separate argument.
        return channelApi.createFavoriteChannel(orgId, false, create).retry(RETRY_LIMIT).subscribeOn(Schedulers.io()).ignoreElement();
    }

    @Override
    public Completable changePushOption(String channelId, final NotificationType notificationType) {
        // Read-modify-write: the current preferences are fetched first, so the keys already in the
        // notification preference are kept and only "push" changes.
        return channelApi.getChannelPreferences(channelId).retry(RETRY_LIMIT).subscribeOn(Schedulers.io())
                .map(dmResponse ->
                        dmResponse.getResult().getContents())
                .toObservable()
                .flatMap(Observable::fromIterable)
                .filter(preference -> preference.getCategory().equalsIgnoreCase("notification"))
                .singleOrError()
                .flatMap(notificationPreference -> {
                    RequestPreferences newNotiPreferences = new RequestPreferences<>();
                    newNotiPreferences.category = "notification";
                    // The fetched value object is reused as the new value, so it must be a Map for
                    // the cast and put below to work.
                    newNotiPreferences.value = notificationPreference.getValue();
                    ((Map) newNotiPreferences.value).put("push", getNotificationTypeName(notificationType));
                    // The updated notification preference is sent alone as a one-element list, and
                    // this write is also retried.
                    return channelApi.setChannelPreferences(channelId, Arrays.asList(newNotiPreferences)).retry(RETRY_LIMIT);
                })
                .ignoreElement();
    }

    @Override
    public Completable changeTranslateOption(String channelId, boolean translationEnabled) {
        // The Completable subscribes to the inner call only when it is itself subscribed to.
        // setDisposable ties the two together, so disposing the Completable also cancels the inner
        // request.
        return Completable.create((CompletableOnSubscribe) emitter -> {
            // The boolean is sent as 1 when enabled and 0 when disabled.
            emitter.setDisposable(channelApi.setTranslateFlag(channelId, translationEnabled ? 1 : 0).subscribe(
                    dmResponse -> emitter.onComplete(), throwable -> emitter.onError(throwable)));
        });
    }

    @Override
    public Completable setDisplay(String channelId, boolean displayed) {
        RequestDisplay requestDisplay = new RequestDisplay();
        requestDisplay.channelId = channelId;
        requestDisplay.displayed = displayed;
        return channelApi.setDisplay(channelId, requestDisplay).ignoreElement();
    }

    @Override
    public Single<ResponseChannelAdmin> getAdminInfo(String channelId) {
        return channelApi.getAdminMode(channelId).map(DMResponse::getResult).map(DMResponse.Result::getContent);

    }

    @Override
    public Completable setAdminMode(String channelId, boolean usage) {
        RequestChannelAdminMode requestChannelAdminMode = new RequestChannelAdminMode(usage);
        return channelApi.setAdminMode(channelId, requestChannelAdminMode);
    }

    @Override
    public Completable setArchive(String channelId, boolean use) {
        // Archiving and unarchiving use two different endpoints, and the flag only picks which one
        // is called.
        if (use) {
            return channelApi.setArchive(channelId);
        } else {
            return channelApi.setUnarchive(channelId);
        }
    }

    @Override
    public Single<ResponseChannelMail> getChannelMailSetting(String channelId) {
        return channelApi.getChannelMailSetting(channelId)
                .map(dmResponse -> dmResponse.getResult().getContent());
    }

    @Override
    public Single<ResponseChannelRead> read(String channelId, long readSeq) {
        // The channel id goes into both the path and the body together with the sequence number
        // being marked as read.
        RequestChannelRead requestChannelRead = new RequestChannelRead(channelId, readSeq);
        return channelApi.read(channelId, requestChannelRead)
                .subscribeOn(Schedulers.io()).map(
                        dmResponse -> dmResponse.getResult().getContent());
    }

    @Override
    public Single<ResponseMetering> getAccountStorageUsage() {
        return channelApi.fetchAccountStorageUsage().subscribeOn(Schedulers.io())
                .map(response -> response.getResult());
    }

    @Override
    public Single<ResponseTenantMetering> getTenantStorageUsage() {
        return channelApi.fetchTenantStorageUsage().subscribeOn(Schedulers.io())
                .map(response -> response.getResult());
    }

    /**
     * Shared by updateTitle and updateDescription, and it sends whatever keys are in the map to
     * the same endpoint.
     */
    private Completable updateChannelInfo(String channelId, final Map<String, String> data) {
        return channelApi.setChannelTitleWithDescription(channelId, data).ignoreElement();
    }

    /**
     * Turns the enum into the lowercase string the server expects for "push". Any constant other
     * than the three listed falls back to "loud".
     */
    private String getNotificationTypeName(NotificationType value) {
        switch (value) {
            case LOUD:
                return "loud";
            case MENTIONED:
                return "mentioned";
            case NEVER:
                return "never";
        }
        return "loud";
    }

}
