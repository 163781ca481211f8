/*
 * Defines the value types the member settings screen emits as State objects. Each type wraps the
 * data of one outcome: an archived flag, a list of member ids, one member id, an error code,
 * loaded members with their roles, a member event, or an idle marker. Every type except IdleState
 * overrides equals and hashCode from its fields, so two instances built from equal data compare
 * equal. The hashCode methods share one scheme: start at 1, then for each field multiply by 59 and
 * add the field's hash, with 43 for a null field.
 */
package com.dorvitro.messenger.ui.channel.setting.member.viewstate;

import com.dorvitro.messenger.domain.MemberEvent;
import com.dorvitro.messenger.entity.ChannelMemberRole;
import com.dorvitro.messenger.entity.Member;
import com.pridalio.architecture.contract.State;

import java.util.List;
import java.util.Map;

public interface MemberSettingViewState {

    final class ArchivedState implements State {
        private final boolean isArchived;

        public ArchivedState(boolean isArchived) {
            this.isArchived = isArchived;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof ArchivedState)) return false;
            final ArchivedState other = (ArchivedState) o;
            return isArchived() == other.isArchived();
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            // A boolean adds 79 when true and 97 when false, so the hash is 59+79=138 for archived
            // and 59+97=156 otherwise.
            result = result * PRIME + (isArchived() ? 79 : 97);
            return result;
        }

        public boolean isArchived() {
            return isArchived;
        }
    }

    final class MemberIdsState implements State {
        /**
         * The constructor stores the caller's list itself. Later changes to that list therefore
         * change this state's equality and hash.
         */
        private final List<String> memberIds;

        public MemberIdsState(List<String> memberIds) {
            this.memberIds = memberIds;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof MemberIdsState)) return false;
            final MemberIdsState other = (MemberIdsState) o;
            final Object this$memberIds = this.getMemberIds();
            final Object other$memberIds = other.getMemberIds();
            // A null list equals only another null list. Otherwise List.equals compares the
            // elements in order.
            if (this$memberIds == null ? other$memberIds != null : !this$memberIds.equals(other$memberIds)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $memberIds = this.getMemberIds();
            // A null list hashes to 59+43=102.
            result = result * PRIME + ($memberIds == null ? 43 : $memberIds.hashCode());
            return result;
        }

        public List<String> getMemberIds() {
            return memberIds;
        }
    }

    final class ErrorState implements State {
        private final int errorCode;

        public ErrorState(int errorCode) {
            this.errorCode = errorCode;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof ErrorState)) return false;
            final ErrorState other = (ErrorState) o;
            return this.getErrorCode() == other.getErrorCode();
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            // The error code is added directly, so for example -5 hashes to 59-5=54.
            result = result * PRIME + getErrorCode();
            return result;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    /**
     * Same shape as MemberIdAction, but the instanceof checks mean a MemberIdState and a
     * MemberIdAction with the same id are never equal.
     */
    final class MemberIdState implements State {
        private final String memberId;

        public MemberIdState(String memberId) {
            this.memberId = memberId;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof MemberIdState)) return false;
            final MemberIdState other = (MemberIdState) o;
            final Object this$memberId = this.getMemberId();
            final Object other$memberId = other.getMemberId();
            if (this$memberId == null ? other$memberId != null : !this$memberId.equals(other$memberId)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $memberId = this.getMemberId();
            result = result * PRIME + ($memberId == null ? 43 : $memberId.hashCode());
            return result;
        }

        public String getMemberId() {
            return memberId;
        }
    }

    /**
     * Shares MemberIdState's fields and rules, but as a separate class it is never equal to one.
     */
    final class MemberIdAction implements State {
        private final String memberId;

        public MemberIdAction(String memberId) {
            this.memberId = memberId;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof MemberIdAction)) return false;
            final MemberIdAction other = (MemberIdAction) o;
            final Object this$memberId = this.getMemberId();
            final Object other$memberId = other.getMemberId();
            if (this$memberId == null ? other$memberId != null : !this$memberId.equals(other$memberId)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $memberId = this.getMemberId();
            result = result * PRIME + ($memberId == null ? 43 : $memberId.hashCode());
            return result;
        }

        public String getMemberId() {
            return memberId;
        }
    }

    final class MemberLoaded implements State {
        private final List<Member> channelMembers;
        /**
         * The member list and the role map are both kept as passed. Equality requires both to be
         * equal, each with null matching only null.
         */
        private final Map<String, ChannelMemberRole> membersRole;

        public MemberLoaded(List<Member> channelMembers, Map<String, ChannelMemberRole> membersRole) {
            this.channelMembers = channelMembers;
            this.membersRole = membersRole;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof MemberLoaded)) return false;
            final MemberLoaded other = (MemberLoaded) o;
            final Object this$channelMembers = this.getChannelMembers();
            final Object other$channelMembers = other.getChannelMembers();
            if (this$channelMembers == null ? other$channelMembers != null : !this$channelMembers.equals(other$channelMembers)) return false;
            final Object this$membersRole = this.getMembersRole();
            final Object other$membersRole = other.getMembersRole();
            if (this$membersRole == null ? other$membersRole != null : !this$membersRole.equals(other$membersRole)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $channelMembers = this.getChannelMembers();
            result = result * PRIME + ($channelMembers == null ? 43 : $channelMembers.hashCode());
            final Object $membersRole = this.getMembersRole();
            result = result * PRIME + ($membersRole == null ? 43 : $membersRole.hashCode());
            // With two fields the hash is (59 + h(members)) * 59 + h(roles), with 43 standing for
            // either field when null.
            return result;
        }

        /**
         * Only MemberLoaded overrides toString; the other states print with Object's default.
         */
        public String toString() {
            return "ViewState.MemberLoaded(channelMembers=" + this.getChannelMembers() + ", membersRole=" + this.getMembersRole() + ")";
        }

        public List<Member> getChannelMembers() {
            return channelMembers;
        }

        public Map<String, ChannelMemberRole> getMembersRole() {
            return membersRole;
        }
    }

    /**
     * Has no fields and no equals override, so each instance equals only itself.
     */
    final class IdleState implements State {
    }

    final class ChannelState implements State {
        private final MemberEvent channel;

        public ChannelState(MemberEvent channel) {
            this.channel = channel;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof ChannelState)) return false;
            final ChannelState other = (ChannelState) o;
            final Object this$channel = this.getChannel();
            final Object other$channel = other.getChannel();
            // Equality delegates to MemberEvent's own equals, with null matching only null.
            if (this$channel == null ? other$channel != null : !this$channel.equals(other$channel)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $channel = this.getChannel();
            result = result * PRIME + ($channel == null ? 43 : $channel.hashCode());
            return result;
        }

        public MemberEvent getChannel() {
            return channel;
        }
    }
}
