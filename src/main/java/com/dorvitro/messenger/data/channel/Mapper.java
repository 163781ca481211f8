/*
 * Converts server channel replies into Channel entities and builds the display titles for
 * channels. Type and flag strings become enums, the hex color becomes an int, and missing optional
 * parts get defaults. The titles read member names from a MemberRepository and fallback text from
 * the string resources of the app Context that DataComponent holds. There are two
 * createChannelTitle overloads: one works on raw type strings, and one works on the enum, where
 * "private" is already split into SUBJECT or GROUP.
 */
package com.dorvitro.messenger.data.channel;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.data.NotificationPreference;
import com.dorvitro.messenger.data.R;
import com.dorvitro.messenger.data.api.response.ResponseChannel;
import com.dorvitro.messenger.domain.MemberRepository;
import com.dorvitro.messenger.entity.Channel;
import com.dorvitro.messenger.entity.ChannelFlag;
import com.dorvitro.messenger.entity.ChannelType;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.entity.NotificationType;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.ArrayList;
import java.util.List;

class Mapper {


    private Mapper() {
    }

    private static final String CHANNEL_TYPE_BOT = "bot";
    private static final String CHANNEL_TYPE_PRIVATE = "private";
    private static final String CHANNEL_TYPE_DIRECT = "direct";
    private static final String CHANNEL_TYPE_ME = "me";

    private static final String CHANNEL_FLAG_NORMAL = "normal";
    private static final String CHANNEL_FLAG_ARCHIVED = "archived";
    private static final String CHANNEL_FLAG_SYSTEM = "system";
    private static final String CHANNEL_FLAG_DELETED = "deleted";

    /**
     * Produces one Channel per response in the same order.
     */
    public static List<Channel> convert(List<ResponseChannel> responseChannels, String myMemberId, MemberRepository memberRepository) {
        List<Channel> channels = new ArrayList<>();
        for (ResponseChannel response : responseChannels) {
            channels.add(convert(response, myMemberId, memberRepository));
        }
        return channels;
    }

    public static Channel convert(ResponseChannel response, String myMemberId, MemberRepository memberRepository) {
        // Missing parts get defaults: an empty members list, "" for language, null image ids,
        // admin usage off, an empty admins list, LOUD notifications and color 0.
        return Channel.builder()
                .channelId(response.getChannelId())
                .type(getChannelType(response.getType(), response.getTitle()))
                .updatedAt(response.getUpdatedAt())
                .flag(getChannelFlag(response.getFlag()))
                .title(createChannelTitle(response, myMemberId, memberRepository))
                .subject(response.getTitle())
                .description(response.getDescription())
                .opponentMemberId(response.getOpponentId())
                .members(response.getMembers() != null ? new ArrayList<>(response.getMembers()) : new ArrayList<>())
                .notificationType(getNotificationType(response.getNotificationPreference()))
                .language(response.getLanguagePreference() != null ? response.getLanguagePreference().getLang() : "")
                .startSeq(response.getStartSeq())
                .seq(response.getSeq())
                .readSeq(response.getReadSeq())
                .unreadCount(response.getUnreadCount())
                .mentionCount(response.getMentionCount())
                .displayed(response.isDisplayed())
                .translationEnabled(response.isTranslationEnabled())
                .color(parseColor(response.getColorCode()))
                .originImageId(response.getImage() == null ? null : response.getImage().getOriginal())
                .thumbnailImageId(response.getImage() != null ? response.getImage().getThumbnail() : null)
                .adminUsage(response.getManagement() != null && response.getManagement().adminOnly)
                .admins(response.getManagement() != null ? response.getManagement().adminIds : new ArrayList<>())
                .build();
    }

    /**
     * The match ignores case. Anything other than "archived" or "deleted", including null or
     * "system", maps to NORMAL.
     */
    private static ChannelFlag getChannelFlag(final String flag) {
        if (CHANNEL_FLAG_ARCHIVED.equalsIgnoreCase(flag)) {
            return ChannelFlag.ARCHIVED;
        } else if (CHANNEL_FLAG_DELETED.equalsIgnoreCase(flag)) {
            return ChannelFlag.DELETED;
        } else {
            return ChannelFlag.NORMAL;
        }
    }

    private static ChannelType getChannelType(String type, final String channelTitle) {
        if (type == null) {
            // A null type is reported as a trace log and then treated as GROUP, so it does not
            // throw.
            BaseLog.sendTraceLog(new Throwable("ChannelType can't be null!!"));
            return ChannelType.GROUP;
        }

        // The switch on strings is case-sensitive, so for example "Direct" falls to the default
        // GROUP.
        switch (type) {
            case CHANNEL_TYPE_DIRECT:
                return ChannelType.DIRECT;
            case CHANNEL_TYPE_PRIVATE:
                // "private" with a non-empty title becomes SUBJECT, and with an empty or null
                // title it becomes GROUP.
                return !TextUtils.isEmpty(channelTitle) ? ChannelType.SUBJECT : ChannelType.GROUP;
            case CHANNEL_TYPE_ME:
                return ChannelType.ME;
            case CHANNEL_TYPE_BOT:
                return ChannelType.BOT;
            default:
                return ChannelType.GROUP;
        }
    }

    private static NotificationType getNotificationType(NotificationPreference notificationPreference) {
        // A channel with no notification preference defaults to LOUD.
        return notificationPreference != null ? notificationPreference.getPush() : NotificationType.LOUD;
    }

    /**
     * parse color
     *
     * @param colorCode color code (ex:#FFFFFF)
     * @return colorCode를 int형으로 변환한 값 반환
     */
    private static int parseColor(String colorCode) {
        // Any parse failure, such as a null or malformed code, is caught and yields 0, which as an
        // Android color int is fully transparent.
        try {
            return Color.parseColor(colorCode);
        } catch (Exception e) {
            //ignore.
        }
        return 0;
    }

    public static String createChannelTitle(ResponseChannel channel, String memberId, MemberRepository memberRepository) {
        String title;

        // TODO: 개선이 필요하다.
        if (memberId.equals(channel.getChannelId())) {
            title = !TextUtils.isEmpty(channel.getTitle()) ? channel.getTitle() : getContext().getString(R.string.group_stream);
        } else if ("direct".equals(channel.getType())) {
            title = getDirectChannelTitle(channel.getOpponentId(), memberRepository);
        } else if ("private".equals(channel.getType())) {
            // An empty title falls back to the comma-joined names of the other members.
            title = getPrivateChannelTitle(channel.getTitle(), channel.getMembers(), memberId, memberRepository);
        } else if ("me".equals(channel.getType())) {
            // "me" channels take the member's own name. Unknown types give an empty title.
            title = getDirectChannelTitle(memberId, memberRepository);
        } else {
            title = "";
        }

        return title;
    }

    public static String createChannelTitle(Channel channel, String memberId, MemberRepository memberRepository) {
        String title;

        // TODO: 개선이 필요하다.
        if (memberId.equals(channel.getChannelId())) {
            title = !TextUtils.isEmpty(channel.getTitle()) ? channel.getTitle() : getContext().getString(R.string.group_stream);
        } else if (ChannelType.DIRECT.equals(channel.getType())) {
            title = getDirectChannelTitle(channel.getOpponentMemberId(), memberRepository);
        } else if (ChannelType.GROUP.equals(channel.getType())) {
            // GROUP always builds its title from member names, even when a title is set. SUBJECT
            // uses the stored title, and BOT or other types give "".
            title = getGroupChannelTitle(channel.getMembers(), memberId, memberRepository);
        } else if (ChannelType.SUBJECT.equals(channel.getType())) {
            title = getPrivateChannelTitle(channel.getTitle(), channel.getMembers(), memberId, memberRepository);
        } else if (ChannelType.ME.equals(channel.getType())) {
            title = getDirectChannelTitle(memberId, memberRepository);
        } else {
            title = "";
        }

        return title;
    }

    private static String getDirectChannelTitle(String opponentId, MemberRepository memberRepository) {
        String nameWithNickname = null;

        // An empty opponent id or a member missing from the repository produces the "nomember"
        // text.
        if (!TextUtils.isEmpty(opponentId)) {
            Member opponent = memberRepository.getMember(opponentId);
            if (opponent != null) {
                nameWithNickname = appendLeavedText(opponent).toString();
            }
        }

        if (nameWithNickname == null) {
            nameWithNickname = getContext().getString(R.string.nomember);
        }

        return nameWithNickname;
    }

    private static StringBuilder appendLeavedText(Member member) {
        StringBuilder builder = new StringBuilder(member.getNameWithNickname());
        // Leavers get the unsubscribed text in parentheses after their name, for example "Name
        // (text)".
        if (member.isLeaver()) {
            builder.append(" (");
            builder.append(getContext().getString(R.string.unsubscribed_member));
            builder.append(")");
        }
        return builder;
    }

    private static String getPrivateChannelTitle(String channelTitle, List<String> members, String memberId, MemberRepository memberRepository) {
        if (TextUtils.isEmpty(channelTitle)) {
            return getGroupChannelTitle(members, memberId, memberRepository);
        } else {
            return channelTitle;
        }
    }

    private static String getGroupChannelTitle(List<String> members, String memberId, MemberRepository memberRepository) {
        StringBuilder sb = new StringBuilder();
        for (String member : members) {
            // The current member and members the repository does not know are skipped. Each name
            // is followed by ", ".
            if (memberId.equals(member)) {
                continue;
            }

            Member data = memberRepository.getMember(member);
            if (data != null) {
                sb.append(data.getNameWithNickname());
                sb.append(", ");
            }
        }

        if (sb.length() > 0) {
            // Cuts the trailing ", ". For members [me, a, b], the result is "A, B".
            sb.setLength(sb.length() - 2);
        }

        // If no other known member is left, the "nomember" text is used instead of an empty title.
        return TextUtils.isEmpty(sb) ? getContext().getString(R.string.nomember) : sb.toString();
    }

    private static Context getContext() {
        // Resource lookups depend on DataComponent already holding the app context when a fallback
        // title is needed.
        return DataComponent.getAppContext();
    }

}
