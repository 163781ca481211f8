/*
 * Provides the member settings screen's use cases on top of ChannelRepository. It loads channel
 * members sorted by name, decides whether the current user may edit the channel, and reads or
 * changes member roles. Sorting flattens the repository's member list into single items and
 * collects them again with compareByName. The edit check maps the channel's admin-usage flag to a
 * boolean. Role changes return the repository's Completable as is.
 */
package com.dorvitro.messenger.ui.channel.setting.member.usecase;

import com.dorvitro.messenger.domain.ChannelRepository;
import com.dorvitro.messenger.entity.Channel;
import com.dorvitro.messenger.entity.ChannelMemberRole;
import com.dorvitro.messenger.entity.Member;

import io.reactivex.Single;
import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

public class ChannelMemberManager {

    private final ChannelRepository channelRepository;

    public ChannelMemberManager(ChannelRepository channelRepository) {
        this.channelRepository = channelRepository;
    }

    public Single<List<Member>> getSortedChannelMembers(String channelId) {
        // toSortedList emits one list after the source completes. An empty member list gives an
        // empty list.
        return channelRepository.getChannelMembers(channelId).flatMapObservable(Observable::fromIterable)
            .toSortedList(ChannelMemberManager::compareByName);
    }

    // case-insensitive by name; null members and members without a name sort first
    private static int compareByName(Member m1, Member m2) {
        if (m1 == null && m2 == null) {
            return 0;
        } else if (m1 == null || m1.getName() == null) {
            // A null member and a member without a name compare as equal to each other, and both
            // sort before any named member.
            return (m2 == null || m2.getName() == null) ? 0 : -1;
        } else if (m2 == null || m2.getName() == null) {
            return 1;
        } else {
            // Case is ignored, so "bob" and "Bob" compare equal and "alice" sorts before "Bob".
            return String.CASE_INSENSITIVE_ORDER.compare(m1.getName(), m2.getName());
        }
    }

    public Single<Boolean> canEditChannel(String channelId, final ChannelMemberRole myRole) {
        // When the channel is not found, the result falls back to true, which means editing is
        // allowed.
        return channelRepository.getChannel(channelId)
            .map(Channel::isAdminUsage)
            .map(isAdminUsage -> hasEditPermission(myRole, isAdminUsage)).toSingle(true);
    }

    private static Boolean hasEditPermission(ChannelMemberRole myRole, Boolean isAdminMode) {
        // With admin usage off, every role may edit. With it on, only ADMIN or CREATOR may; for
        // example, MEMBER or a null role gives false.
        return !isAdminMode || myRole == ChannelMemberRole.ADMIN || myRole == ChannelMemberRole.CREATOR;
    }

    public Single<Map<String, ChannelMemberRole>> getMembersRole(String channelId) {
        return channelRepository.getChannelMembersRole(channelId);
    }

    public io.reactivex.Completable promoteToAdmin(String channelId, String memberId) {
        return channelRepository.setChannelMemberRole(channelId, memberId, ChannelMemberRole.ADMIN);
    }

    public io.reactivex.Completable demoteToMember(String channelId, String memberId) {
        return channelRepository.setChannelMemberRole(channelId, memberId, ChannelMemberRole.MEMBER);
    }
}
