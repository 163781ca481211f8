/*
 * Declares the remote operations on messenger channels as an RxJava contract. Queries emit one
 * response through Single, while changes that return no data finish through Completable. Most
 * methods take a channel id and cover one request each.
 */
package com.dorvitro.messenger.data.channel;

import com.dorvitro.messenger.data.Favorites;
import com.dorvitro.messenger.data.api.response.ResponseChannel;
import com.dorvitro.messenger.data.api.response.ResponseChannelAdmin;
import com.dorvitro.messenger.data.api.response.ResponseChannelMail;
import com.dorvitro.messenger.data.api.response.ResponseChannelMemberRole;
import com.dorvitro.messenger.data.api.response.ResponseChannelRead;
import com.dorvitro.messenger.data.api.response.ResponseMetering;
import com.dorvitro.messenger.data.api.response.ResponseTenantMetering;
import com.dorvitro.messenger.entity.ChannelMemberRole;
import com.dorvitro.messenger.entity.NotificationType;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ChannelRemoteDataSource {

    Single<ResponseMetering> getAccountStorageUsage();

    Single<ResponseTenantMetering> getTenantStorageUsage();

    /**
     * The direct channel with the user.
     */
    Single<ResponseChannel> createChannel(String orgId, String userId);

    /**
     * Unlike the two-argument form, which the note above ties to one user, this overload takes a
     * title, a description and a list of member ids.
     */
    Single<ResponseChannel> createChannel(String orgId, String title, String description, List<String> members);

    Single<ResponseChannel> fetchChannel(String channelId);
    
    /**
     * The no-argument overload emits the channel list and the Favorites together, paired as the
     * key and value of one Map.Entry, so both arrive in a single emission.
     */
    Single<Map.Entry<List<ResponseChannel>, Favorites>> fetchChannel();

    Completable inviteMember(String channelId, List<String> members);

    Completable setDisplay(String channelId, boolean display);

    Completable updateTitle(String channelId, String title);

    Completable updateDescription(String channelId, String description);

    Completable leave(String channelId);

    Single<String> copyChannel(String channelId);

    Completable setArchive(String channelId, boolean archive);

    Completable uploadProfileImage(String channelId, File imageFile);

    Completable addFavorite(String channelId, String memberId);

    Completable removeFavorite(String channelId, String memberId);

    Completable changePushOption(String channelId, NotificationType notificationType);

    Completable changeTranslateOption(String channelId, boolean translateEnabled);

    /**
     * Takes the read sequence number to report for the channel and emits a ResponseChannelRead
     * rather than only completing.
     */
    Single<ResponseChannelRead> read(String channelId, long readSeq);

    Completable setAdminMode(String channelId, boolean isAdminMode);

    Single<ResponseChannelAdmin> getAdminInfo(String channelId);

    Single<ResponseChannelMail> getChannelMailSetting(String channelId);

    Single<List<ResponseChannelMemberRole.MemberRole>> getMemberRoles(String channelId);

    /**
     * Members come as a Set, so repeated ids are merged before the call, whereas inviteMember
     * takes a List.
     */
    Completable removeChannelMember(String channelId, Set<String> members);

    /**
     * Takes the entity ChannelMemberRole, whereas getMemberRoles emits the response type's nested
     * MemberRole items.
     */
    Completable setMemberRole(String channelId, String memberId, ChannelMemberRole role);

}
