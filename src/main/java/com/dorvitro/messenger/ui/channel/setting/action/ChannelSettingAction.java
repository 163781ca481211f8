/*
 * Defines the action messages for the channel settings screen. Some are requests handled by the
 * middleware: load members, update a role, remove a member, change a member. Others are results it
 * emits back: the loaded members with their roles, editable member ids, a removed or reset member,
 * or an error code. Lombok generates each class's all-arguments constructor, getters and value
 * equality.
 */
package com.dorvitro.messenger.ui.channel.setting.action;

import com.dorvitro.messenger.domain.MemberEvent;
import com.dorvitro.messenger.entity.ChannelMemberRole;
import com.dorvitro.messenger.entity.Member;
import com.pridalio.architecture.contract.Action;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;

public interface ChannelSettingAction {

    @EqualsAndHashCode
    @AllArgsConstructor
    final class LoadMembers implements Action {
        @Getter private final String channelId;
    }

    @EqualsAndHashCode
    @AllArgsConstructor
    final class MembersLoaded implements Action {
        @Getter private final List<Member> members;
        /**
         * Role map paired with the members of the same channel; the middleware fills both from two
         * queries that run at the same time.
         */
        @Getter private final Map<String, ChannelMemberRole> roles;
    }

    @EqualsAndHashCode
    @AllArgsConstructor
    final class ChannelDetail implements Action {
        @Getter private final MemberEvent detail;
    }

    @EqualsAndHashCode
    @AllArgsConstructor
    final class UpdateChannelRole implements Action {
        @Getter private final String channelId;
        @Getter private final ChannelMemberRole role;
    }

    @EqualsAndHashCode
    @AllArgsConstructor
    final class MemberIds implements Action {
        /**
         * Ids of every channel member in the repository's sorted order, sent only when the edit
         * check passes.
         */
        @Getter private final List<String> memberIds;
    }

    @EqualsAndHashCode
    @AllArgsConstructor
    final class RemoveMember implements Action {
        /**
         * These fields are not final, but Lombok generates only getters here, so they keep their
         * constructor values.
         */
        @Getter private String channelId;
        @Getter private String memberId;
    }

    @EqualsAndHashCode
    @AllArgsConstructor
    final class MemberRemoved implements Action {
        @Getter private final String memberId;
    }

    @EqualsAndHashCode
    @AllArgsConstructor
    final class ChangeMemberRole implements Action {
        @Getter private String channelId;
        @Getter private String memberId;
    }

    @EqualsAndHashCode
    @AllArgsConstructor
    final class ResetMember implements Action {
        @Getter private final String memberId;
    }

    @EqualsAndHashCode
    @AllArgsConstructor
    final class ArchiveStatus implements Action {
        @Getter private final boolean isArchived;
    }

    @EqualsAndHashCode
    @AllArgsConstructor
    final class ShowError implements Action {
        /**
         * The middleware sends a fixed negative code when editing is refused.
         */
        @Getter private final int errorCode;
    }

}
