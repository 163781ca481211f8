/*
 * Holds one channel's state as a Lombok data object with a builder, plus a copying factory and
 * three checks on its flag, notification type and channel type. Lombok generates getters, setters,
 * equals, hashCode and toString for every field, so two channels with equal field values compare
 * equal.
 */
package com.dorvitro.messenger.entity;

import java.util.ArrayList;
import java.util.List;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class Channel {
    private String channelId;
    private ChannelType type;
    private long updatedAt;
    private ChannelFlag flag;
    private String title;
    private String subject;
    private String description;
    private String opponentMemberId;

    private List<String> members;
    private NotificationType notificationType;
    private String language;
    private int color;
    private String originImageId;
    private String thumbnailImageId;
    private long startSeq;
    private long seq;
    private long readSeq;
    private int unreadCount;
    private int mentionCount;
    private boolean displayed;
    private boolean translationEnabled;
    private boolean mailMessageEnabled;
    private String mailTitle;
    private boolean adminUsage;
    private List<String> admins;

    /**
     * Builds a new Channel carrying every field of the given one. The two lists are copied into
     * new ArrayLists, so adding to or removing from the copy's lists leaves the source untouched,
     * while the other fields are passed through as they are. members must not be null, since new
     * ArrayList(null) throws NullPointerException; a null admins list stays null in the copy.
     */
    public static Channel from(Channel channel) {
        return Channel.builder()
                .channelId(channel.getChannelId())
                .type(channel.getType())
                .updatedAt(channel.getUpdatedAt())
                .flag(channel.getFlag())
                .title(channel.getTitle())
                .subject(channel.getSubject())
                .description(channel.getDescription())
                .opponentMemberId(channel.getOpponentMemberId())
                .members(new ArrayList<>(channel.getMembers()))    // copy of the member list
                .notificationType(channel.getNotificationType())
                .language(channel.getLanguage())
                .color(channel.getColor())
                .originImageId(channel.getOriginImageId())
                .thumbnailImageId(channel.getThumbnailImageId())
                .startSeq(channel.getStartSeq())
                .seq(channel.getSeq())
                .readSeq(channel.getReadSeq())
                .unreadCount(channel.getUnreadCount())
                .mentionCount(channel.getMentionCount())
                .displayed(channel.isDisplayed())
                .translationEnabled(channel.isTranslationEnabled())
                .mailMessageEnabled(channel.isMailMessageEnabled())
                .mailTitle(channel.getMailTitle())
                .adminUsage(channel.isAdminUsage())
                .admins(channel.getAdmins() == null ? null : new ArrayList<>(channel.getAdmins()))
                .build();
    }

    /**
     * Calling equals on the constant makes a null flag return false instead of throwing.
     */
    public boolean isArchived() {
        return ChannelFlag.ARCHIVED.equals(this.flag);
    }

    /**
     * A null notification type counts as alarm on; only NEVER returns true.
     */
    public boolean isAlarmOff() {
        return this.notificationType != null && this.notificationType.equals(NotificationType.NEVER);
    }

    /**
     * True only for GROUP and SUBJECT channels; for example a DIRECT, PUBLIC or null type returns
     * false.
     */
    public boolean canEditSubject() {
        return ChannelType.GROUP.equals(this.type) || ChannelType.SUBJECT.equals(this.type);
    }
}
