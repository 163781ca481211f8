/*
 * Routes each kind of websocket message received for a session to that session's channel, message,
 * member or command repository, turning server events into local state updates and
 * favourite-channel change notifications. Each onMessage overload returns true when it applied or
 * acknowledged the message, and false when the message is invalid or its action has no branch.
 * Repositories are found by session key through four getters that share one lookup-and-cache
 * pattern, backed by the maps below. Some steps block the calling thread through blockingGet, on
 * the tenant lookup and on the current member id. Repository writes started inside subscriptions
 * may finish after the handler has already returned.
 */
package com.dorvitro.messenger.data.websocket;

import android.text.TextUtils;

import com.dorvitro.entity.LoginInfo;
import com.dorvitro.entity.MultiTenantItem;
import com.dorvitro.messenger.data.ChannelLog;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.data.Favorites;
import com.dorvitro.messenger.data.MemberStatusEntry;
import com.dorvitro.messenger.data.Preference;
import com.dorvitro.messenger.data.api.response.ResponseChannel;
import com.dorvitro.messenger.data.api.response.ResponseChannelAdmin;
import com.dorvitro.messenger.data.command.CommandDataSource;
import com.dorvitro.messenger.data.message.Mapper;
import com.dorvitro.messenger.data.websocket.interfaces.DMSocketInterface;
import com.dorvitro.messenger.data.websocket.message.ChannelAdminMessage;
import com.dorvitro.messenger.data.websocket.message.ChannelArchiveMessage;
import com.dorvitro.messenger.data.websocket.message.ChannelDisplayMessage;
import com.dorvitro.messenger.data.websocket.message.ChannelFavoriteFolderMessage;
import com.dorvitro.messenger.data.websocket.message.ChannelFavoriteOrderMessage;
import com.dorvitro.messenger.data.websocket.message.ChannelFollowingMessage;
import com.dorvitro.messenger.data.websocket.message.ChannelLogMessage;
import com.dorvitro.messenger.data.websocket.message.ChannelManagementMessage;
import com.dorvitro.messenger.data.websocket.message.ChannelMemberLangMessage;
import com.dorvitro.messenger.data.websocket.message.ChannelMemberMessage;
import com.dorvitro.messenger.data.websocket.message.ChannelMemberReadSeqMessage;
import com.dorvitro.messenger.data.websocket.message.ChannelMessage;
import com.dorvitro.messenger.data.websocket.message.ChannelPreferenceMessage;
import com.dorvitro.messenger.data.websocket.message.ChannelTranslateMessage;
import com.dorvitro.messenger.data.websocket.message.CommandDialogMessage;
import com.dorvitro.messenger.data.websocket.message.MemberMessage;
import com.dorvitro.messenger.data.websocket.message.MemberPreferenceMessage;
import com.dorvitro.messenger.data.websocket.message.MemberStatusMessage;
import com.dorvitro.messenger.data.websocket.message.NoticeMessage;
import com.dorvitro.messenger.data.websocket.message.StreamPushMessage;
import com.dorvitro.messenger.domain.ChannelEventType;
import com.dorvitro.messenger.domain.ChannelRepository;
import com.dorvitro.messenger.domain.MemberRepository;
import com.dorvitro.messenger.domain.MessageEvent;
import com.dorvitro.messenger.domain.MessageEventType;
import com.dorvitro.messenger.domain.MessageRepository;
import com.dorvitro.messenger.entity.ChannelType;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.multitenant.MultiTenantItemManager;
import com.dorvitro.messenger.util.common.StringUtils;
import com.pridalio.android.toastappbase.log.BaseLog;
import com.pridalio.android.toastappbase.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements the message listener callbacks; one instance keeps its repository caches for its
 * whole life, so a repository resolved once for a session is reused by every later message with
 * that key.
 */
public class DMSocketModel implements DMSocketInterface.MessageListener {

    /**
     * Per-session caches keyed by session key; an entry is written only when the key resolves to a
     * tenant item or matches the active login, so a key that resolves to neither is looked up
     * again on every message.
     */
    private final Map<String, ChannelRepository> channelRepositoryMap = new HashMap<>();
    private final Map<String, MessageRepository> messageRepositoryMap = new HashMap<>();
    private final Map<String, MemberRepository> memberRepositoryMap = new HashMap<>();
    private final Map<String, CommandDataSource> commandRepositoryMap = new HashMap<>();

    private final MultiTenantItemManager multiTenantItemManager;

    /**
     * Compared against ResponseChannel.getType() in the Create branch to decide which members need
     * fetching.
     */
    private static final String CHANNEL_TYPE_DIRECT = "direct";
    private static final String CHANNEL_TYPE_PRIVATE = "private";

    /**
     * The tenant manager is used only to map a session key to a tenant item when a repository is
     * first resolved for that key.
     */
    public DMSocketModel(MultiTenantItemManager multiTenantItemManager) {
        this.multiTenantItemManager = multiTenantItemManager;
    }

    /**
     * Create first starts a fetch of the members the channel needs, then stores the channel;
     * Update rewrites title, description, colour and image URLs. Both then refresh the channel's
     * favourite entry.
     */
    @Override
    public boolean onMessage(String sessionKey, ChannelMessage message) {
        // Invalid messages are reported to the server log and rejected with false before any
        // repository is touched.
        if (!message.isValid()) {
            BaseLog.w(Logger.LogType.REPORT_TO_SERVER, "Unexpected message : " + message);
            return false;
        } else {
            ResponseChannel content = message.getContent();
            ChannelRepository channelRepository = getChannelRepository(sessionKey);
            // Actions without a case here fall through to return false.
            switch (message.getAction()) {
                case Create: {
                    Set<String> missingMemberIds = new HashSet<>();

                    MemberRepository memberRepository = getMemberRepository(sessionKey);

                    // A direct channel needs only its single opponent, and only when the member
                    // repository does not already hold them; a private channel with an empty title
                    // collects the listed members the repository does not know. Other channels add
                    // nothing, and an empty set is still passed to fetchMember.
                    if (CHANNEL_TYPE_DIRECT.equals(content.getType()) && StringUtils.isNotEmpty(content.getOpponentId())) {
                        if (memberRepository.hasMember(content.getOpponentId()) == false) {
                            missingMemberIds.add(content.getOpponentId());
                        }
                    } else if (CHANNEL_TYPE_PRIVATE.equals(content.getType()) && StringUtils.isEmpty(content.getTitle())) {
                        missingMemberIds.addAll(memberRepository.getUnknownMemberIds(content.getMembers()));
                    }

                    memberRepository.fetchMember(missingMemberIds)
                            .subscribe(members -> {
                                for (Member member : members) {
                                    if (CHANNEL_TYPE_DIRECT.equals(content.getType())) {
                                        memberRepository.addDirectChannelMember(member.getId(), content.getChannelId());
                                    }
                                }
                            }, BaseLog::w);


                    // The channel is added without waiting for the member fetch above, so
                    // observers may see the channel before its members are resolved.
                    channelRepository.addChannel(content, true);
                    channelRepository.notifyChangeFavoriteChannel(content.getChannelId());

                    return true;
                }
                case Update: {
                    // A missing image passes null for both the original and the thumbnail URL into
                    // updateChannel.
                    ResponseChannel.Image image = content.getImage();
                    String original = image == null ? null : image.getOriginal();
                    String thumbnail = image == null ? null : image.getThumbnail();
                    channelRepository.updateChannel(content.getChannelId(), content.getTitle(),
                            content.getDescription(), content.getColorCode(), original, thumbnail);
                    channelRepository.notifyChangeFavoriteChannel(content.getChannelId());
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Update, Create and Delete each emit a MessageEvent for the converted log and adjust the
     * channel's sequence, unread or mention state; other actions return false.
     */
    @Override
    public boolean onMessage(String sessionKey, ChannelLogMessage message) {
        if (!message.isValid()) {
            BaseLog.w(Logger.LogType.REPORT_TO_SERVER, "Unexpected message : " + message);
            return false;
        } else {
            MessageRepository messageRepository = getMessageRepository(sessionKey);
            ChannelLog content = message.getContent();
            ChannelRepository channelRepository = getChannelRepository(sessionKey);

            switch (message.getAction()) {
                case Update: {
                    // The update event is emitted for every update; the unread and mention counts
                    // are replaced only when the flags field equals exactly 2.
                    messageRepository.event(new MessageEvent(Mapper.convert(content), MessageEventType.Updated));
                    if (content.getFlags() == 2) {
                        channelRepository.updateUnreadCount(
                                content.getChannelId(),
                                content.getUnreadCount(),
                                content.getMentionCount()
                        );
                    }
                    return true;
                }
                case Create: {
                    // The channel is made visible on the server only when
                    // setDisplayIfNotDisplayChannel emits TRUE; FALSE or an empty result stops at
                    // the filter, and the handler does not wait for this chain.
                    channelRepository.setDisplayIfNotDisplayChannel(content.getChannelId())
                            .filter(Boolean.TRUE::equals)
                            .doOnSuccess((ignore) -> requestChannelVisible(sessionKey, content.getChannelId())).subscribe();

                    // A sequence of 0 or below leaves the channel's sequence and counts untouched;
                    // only the message event below is emitted.
                    if (content.getSeq() > 0) {

                        // The unread count goes through getUnreadCount, so a sent message from the
                        // current member stores 0 instead of the server's count; the last argument
                        // is true only when the log type equals 1.
                        channelRepository.updateSeq(
                                content.getChannelId(),
                                content.getSeq(),
                                getUnreadCount(sessionKey, content),
                                content.getMentionCount(),
                                (content.getType() == 1)
                        );
                    }
                    messageRepository.event(new MessageEvent(Mapper.convert(content), MessageEventType.Created));
                    return true;
                }
                case Delete: {
                    // The Deleted event goes out before the log range from startSeq to lastSeq is
                    // removed and the counts are replaced with the values the message carries.
                    messageRepository.event(new MessageEvent(Mapper.convert(content), MessageEventType.Deleted));
                    channelRepository.removeChannelLog(
                            content.getChannelId(),
                            content.getStartSeq(),
                            content.getLastSeq(),
                            content.getUnreadCount(),
                            content.getMentionCount()
                    );
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Example: the sender id equals the current member and the type passes
     * ChannelLog.isSentMessage, with a server unread count of 5, so 0 is returned; any other
     * sender or type returns 5. The isMe check blocks while the current member id is resolved.
     */
    private int getUnreadCount(String sessionKey, ChannelLog content) {
        if (isMe(sessionKey, content.getSenderId()) && ChannelLog.isSentMessage(content.getType())) {
            // 내가 보낸 전송 메시지는 안읽지 않은 메시지로 처리하지 않는다.
            return 0;
        }
        return content.getUnreadCount();
    }

    /**
     * Applies a member's read sequence to the channel and, for small channels, to the per-member
     * read state held by the message repository.
     */
    @Override
    public boolean onMessage(String sessionKey, ChannelMemberReadSeqMessage message) {
        if (!message.isValid()) {
            BaseLog.w(Logger.LogType.REPORT_TO_SERVER, "Unexpected message : " + message);
            return false;
        } else {
            // Only the Update action is handled; other actions return false.
            if (message.getAction() == ChannelMemberReadSeqMessage.Action.Update) {
                ChannelMemberReadSeqMessage.Content content = message.getContent();
                String channelId = content.getChannelId();
                String memberId = content.getMemberId();
                long readSeq = content.getReadSeq();
                int unreadCount = content.getUnreadCount();
                int mentionCount = content.getMentionCount();
                ChannelRepository channelRepository = getChannelRepository(sessionKey);
                // The last argument tells the repository whether the reader is the current member,
                // found by a blocking isMe call.
                channelRepository.updateReadSeq(
                        channelId,
                        readSeq,
                        unreadCount,
                        mentionCount,
                        isMe(sessionKey, memberId)
                );
                // Per-member read sequences reach the message repository only for channels with
                // fewer than 100 members; example: a count of 99 updates it, while 100 is dropped
                // by the filter and nothing changes.
                channelRepository.getChannelMemberCount(channelId)
                        .filter((count) -> count < 100)
                        .doOnSuccess((count) -> getMessageRepository(sessionKey).updateMemberReadSeq(channelId, memberId, readSeq)).subscribe();
                return true;
            }
            return false;
        }
    }

    /**
     * Join, Remove and Leave change channel membership; other actions return false.
     */
    @Override
    public boolean onMessage(String sessionKey, ChannelMemberMessage message) {
        if (!message.isValid()) {
            BaseLog.w(Logger.LogType.REPORT_TO_SERVER, "Unexpected message : " + message);
            return false;
        } else {
            String channelId = message.getContent().getChannelId();
            ChannelRepository channelRepository = getChannelRepository(sessionKey);

            switch (message.getAction()) {
                // A Join without member ids returns false without touching the channel.
                case Join:
                    Set<String> memberIds = message.getContent().getMemberIds();
                    if (memberIds != null && !memberIds.isEmpty()) {
                        // 해당 채널에 존재하는지 확인한다
                        enterMembersToChannel(sessionKey, channelId, memberIds, message.getContent().getStartSeq());
                        return true;
                    }
                    return false;
                case Remove:
                case Leave: {
                    // Remove carries a set of member ids while Leave carries a single id, so both
                    // are put into one list before the current member is resolved.
                    List<String> membersToRemove = new ArrayList<>();
                    if (ChannelMemberMessage.Action.Remove.equals(message.getAction())) {
                        membersToRemove.addAll(message.getContent().getMemberIds());
                    } else {
                        membersToRemove.add(message.getContent().getMemberId());
                    }
                    // Runs after the current member id arrives, so the handler returns true before
                    // the removal happens; lookup errors are only logged.
                    DataComponent.getMyMemberId(sessionKey)
                            .subscribe(myMemberId -> {
                                // When the current member is among those removed, the whole
                                // channel is dropped, marked LEAVED for Leave and KICKED for
                                // Remove.
                                if (membersToRemove.contains(myMemberId)) {
                                    if (message.getAction().equals(ChannelMemberMessage.Action.Leave)) {
                                        channelRepository.removeChannel(channelId, ChannelEventType.LEAVED);
                                    } else if (message.getAction().equals(ChannelMemberMessage.Action.Remove)) {
                                        channelRepository.removeChannel(channelId, ChannelEventType.KICKED);
                                    }
                                }
                                // Members are removed and the favourite entry refreshed whether or
                                // not the channel itself was dropped above.
                                channelRepository.removeChannelMembers(channelId, new HashSet<>(membersToRemove), myMemberId);
                                channelRepository.notifyChangeFavoriteChannel(channelId);

                            }, BaseLog::w);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * getChannel completes empty when the channel is not held locally, and then addChannel fetches
     * it with the join's startSeq; when it is found, unknown members of an untitled channel are
     * fetched and the new members are added once the current member id is known.
     */
    private void enterMembersToChannel(String sessionKey, String channelId, Set<String> memberIds, long startSeq) {
        ChannelRepository channelRepository = getChannelRepository(sessionKey);
        List<String> membersToAdd = new ArrayList<>(memberIds);
        channelRepository.getChannel(channelId)
                .subscribe(entity -> {
                    // Only channels without a title trigger the member fetch; titled channels go
                    // straight to adding the members.
                    if (StringUtils.isEmpty(entity.getTitle())) {
                        // supplement memberRepository
                        MemberRepository memberRepository = getMemberRepository(sessionKey);
                        memberRepository.fetchMember(memberRepository.getUnknownMemberIds(membersToAdd)).subscribe(
                                (members) -> {
                                    for (Member member : members) {
                                        // For a direct channel each fetched member is mapped to
                                        // the channel and the entity's start sequence is set to
                                        // the join's startSeq; this runs asynchronously, possibly
                                        // after addChannelMember has already been called.
                                        if (entity.getType() == ChannelType.DIRECT) {
                                            memberRepository.addDirectChannelMember(member.getId(), entity.getChannelId());
                                            entity.setStartSeq(startSeq);
                                        }
                                    }
                                }, BaseLog::w
                        );
                    }
                    DataComponent.getMyMemberId(sessionKey).subscribe(myMemberId -> {
                        channelRepository.addChannelMember(channelId, membersToAdd, myMemberId);
                    }, BaseLog::w);
                    // The favourite refresh runs right after subscribing, not after
                    // addChannelMember finishes.
                    channelRepository.notifyChangeFavoriteChannel(channelId);
                }, BaseLog::w, () -> {
                    // Runs only on empty completion, when the channel is not stored locally yet.
                    addChannel(sessionKey, channelId, startSeq);
                });
    }

    @Override
    public boolean onMessage(String sessionKey, ChannelDisplayMessage message) {
        if (!message.isValid()) {
            BaseLog.w(Logger.LogType.REPORT_TO_SERVER, "Unexpected message : " + message);
            return false;
        } else {
            String channelId = message.getContent().getChannelId();
            ChannelRepository channelRepository = getChannelRepository(sessionKey);
            // The display state is taken from the message as is for any action, then the channel's
            // favourite entry is refreshed.
            channelRepository.updateDisplay(channelId, message.getContent().isDisplayed());
            channelRepository.notifyChangeFavoriteChannel(channelId);
            return true;
        }
    }

    @Override
    public boolean onMessage(String sessionKey, ChannelManagementMessage message) {
        if (!message.isValid()) {
            BaseLog.w(Logger.LogType.REPORT_TO_SERVER, "Unexpected message : " + message);
            return false;
        } else {
            ResponseChannelAdmin content = message.getContent();
            // The admin-only flag and the admin id list are passed in one call to update the
            // channel's admin mode.
            getChannelRepository(sessionKey).updateChannelAdminMode(content.channelId, content.adminOnly, content.adminIds);
            return true;
        }
    }

    @Override
    public boolean onMessage(String sessionKey, ChannelAdminMessage message) {
        if (!message.isValid()) {
            BaseLog.w(Logger.LogType.REPORT_TO_SERVER, "Unexpected message : " + message);
            return false;
        } else {
            ChannelRepository channelRepository = getChannelRepository(sessionKey);
            ChannelAdminMessage.Content content = message.getContent();
            // A valid message with any action other than register or remove changes nothing but
            // still returns true.
            switch (message.getAction()) {
                case register:
                    channelRepository.registerChannelAdmin(content.getChannelId(), content.getAdminId());
                    break;
                case remove:
                    channelRepository.unregisterChannelAdmin(content.getChannelId(), content.getAdminId());
                    break;
            }
        }
        return true;
    }

    @Override
    public boolean onMessage(String sessionKey, ChannelPreferenceMessage message) {
        if (!message.isValid()) {
            BaseLog.w(Logger.LogType.REPORT_TO_SERVER, "Unexpected message : " + message);
            return false;
        } else {
            List<Preference> preferenceList = message.getContent().getPreferences();
            String channelId = message.getContent().getChannelId();

            // Each entry applies at most one preference: the notification push setting when
            // present, otherwise the language; an entry with both applies only the notification
            // setting, one with neither is skipped, and an empty list returns true with no change.
            for(Preference entry : preferenceList) {
                ChannelRepository channelRepository = getChannelRepository(sessionKey);
                if (entry.getNotificationPreference() != null) {
                    channelRepository.updateNotiPreference(channelId, entry.getNotificationPreference().getPush());
                } else if (entry.getLanguagePreference() != null) {
                    channelRepository.updateLangPreference(channelId, entry.getLanguagePreference().getLang());
                }
            }

            return true;
        }
    }

    @Override
    public boolean onMessage(String sessionKey, MemberPreferenceMessage message) {
        // Accepted with true without validation or any state change.
        return true;
    }

    @Override
    public boolean onMessage(String sessionKey, ChannelMemberLangMessage message) {
        if (!message.isValid()) {
            BaseLog.w(Logger.LogType.REPORT_TO_SERVER, "Unexpected message : " + message);
            return false;
        } else {
            switch (message.getAction()) {
                case Update: {
                    ChannelMemberLangMessage.ChannelMemberLanguagePref content = message.getContent();
                    String channelId = content.getChannelId();
                    String memberId = content.getMemberId();

                    // Only a language change for the current member is stored; a change for
                    // another member is still acknowledged with true.
                    if (StringUtils.isNotEmpty(content.getMemberId()) && isMe(sessionKey, memberId)) {
                        ChannelRepository repository = getChannelRepository(sessionKey);
                        repository.updateLangPreference(channelId, content.getLang());
                    }
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public boolean onMessage(String sessionKey, ChannelTranslateMessage message) {
        if (!message.isValid()) {
            BaseLog.w(Logger.LogType.REPORT_TO_SERVER, "Unexpected message : " + message);
            return false;
        } else {
            ChannelRepository repository = getChannelRepository(sessionKey);
            // The translate flag is set directly from the message for any action.
            repository.updateTranslateInfo(
                    message.getContent().getChannelId(),
                    message.getContent().isEnableTranslate()
            );
            return true;
        }
    }

    @Override
    public boolean onMessage(String sessionKey, MemberStatusMessage message) {
        if (!message.isValid()) {
            BaseLog.w(Logger.LogType.REPORT_TO_SERVER, "Unexpected message : " + message);
            return false;
        } else {
            switch (message.getAction()) {
                case Update: {
                    MemberStatusEntry memberStatusEntry = message.getContent();
                    MemberRepository memberRepository = getMemberRepository(sessionKey);
                    memberRepository.updateStatus(
                            memberStatusEntry.getMemberId(),
                            memberStatusEntry.getMemberStatus()
                    );
                    // After the status changes, the direct channel with that member, if one was
                    // recorded, is refreshed so its favourite entry shows the new status.
                    String directChannelId = memberRepository.getDirectChannelId(memberStatusEntry.getMemberId());
                    if(directChannelId != null) {
                        getChannelRepository(sessionKey).notifyChangeFavoriteChannel(directChannelId);
                    }
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public boolean onMessage(String sessionKey, MemberMessage message) {
        if (!message.isValid()) {
            BaseLog.w(Logger.LogType.REPORT_TO_SERVER, "Unexpected message : " + message);
            return false;
        } else {
            switch (message.getAction()) {
                case Update: {
                    Member member = message.getContent();
                    MemberRepository repository = getMemberRepository(sessionKey);
                    repository.updateMember(member);
                    // The favourite refresh is passed null rather than a channel id.
                    getChannelRepository(sessionKey).notifyChangeFavoriteChannel(null);
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public boolean onMessage(String sessionKey, StreamPushMessage message) {
        if (!message.isValid()) {
            BaseLog.w(Logger.LogType.REPORT_TO_SERVER, "Unexpected message : " + message);
            return false;
        } else {
            switch (message.getAction()) {
                case Update:
                    ChannelRepository repository = getChannelRepository(sessionKey);
                    // Only the Update action triggers the favourite refresh, passed null; other
                    // actions return false.
                    repository.notifyChangeFavoriteChannel(null);
                    return true;
            }
            return false;
        }
    }

    @Override
    public boolean onMessage(String sessionKey, ChannelFavoriteOrderMessage message) {
        if (!message.isValid()) {
            BaseLog.w(Logger.LogType.REPORT_TO_SERVER, "Unexpected message : " + message);
            return false;
        } else {
            Favorites content = message.getContent();

            switch (message.getAction()) {
                // Both actions replace the stored favourite folders and channels with the full
                // lists carried by the message.
                case OrderUpdate:
                case Remove: {
                    ChannelRepository repository = getChannelRepository(sessionKey);
                    repository.setFavorites(content.getFolders(), content.getChannels());
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public boolean onMessage(String sessionKey, ChannelFavoriteFolderMessage message) {
        if (!message.isValid()) {
            BaseLog.w(Logger.LogType.REPORT_TO_SERVER, "Unexpected message : " + message);
            return false;
        } else {

            ChannelFavoriteFolderMessage.Content content = message.getContent();
            ChannelRepository repository = getChannelRepository(sessionKey);
            switch (message.getAction()) {
                case Create: {
                    // A type of 0 creates a folder with its title and channel list; any other type
                    // adds a single favourite channel under the given id with its channel and
                    // member id.
                    if (content.getType() == 0) {
                        repository.addFavoriteFolder(
                                content.getId(),
                                content.getTitle(),
                                content.getChannels()
                        );
                    } else {
                        repository.addFavoriteChannel(
                                content.getId(),
                                content.getChannelId(),
                                content.getMemberId()
                        );
                    }
                    return true;
                }
                case NameUpdate: {
                    // Only the folder title changes; its channels are untouched.
                    repository.updateFolderTitle(content.getId(), content.getTitle());
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public boolean onMessage(String sessionKey, NoticeMessage message) {
        // Notices are not handled here, so false is returned for every notice without validation.
        return false;
    }

    @Override
    public boolean onMessage(String sessionKey, ChannelFollowingMessage message) {
        if (!message.isValid()) {
            BaseLog.w(Logger.LogType.REPORT_TO_SERVER, "Unexpected message : " + message);
            return false;
        } else {
            message.getContent();
            // Valid Add and Remove actions are acknowledged with true without changing any
            // repository; other actions return false.
            switch (message.getAction()) {
                case Add:
                case Remove: {
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public boolean onMessage(String sessionKey, CommandDialogMessage message) {
        // No validity check is made; the whole message is handed to the session's command data
        // source.
        CommandDataSource commandRepository = getCommandRepository(sessionKey);
        commandRepository.notifyCommandDialogMessage(message);
        return true;
    }

    @Override
    public boolean onMessage(String sessionKey, ChannelArchiveMessage message) {
        if (!message.isValid()) {
            BaseLog.w(Logger.LogType.REPORT_TO_SERVER, "Unexpected message : " + message);
            return false;
        } else {
            ChannelRepository repository = getChannelRepository(sessionKey);
            // The archived flag is true only for the ON action; any other action of a valid
            // message stores false.
            repository.updateChannelArchived(
                    message.getContent().getChannelId(),
                    ChannelArchiveMessage.Action.ON.equals(message.getAction())
            );
            return true;
        }
    }

    /**
     * Fetches the channel and stores it; an empty channel id does nothing, and fetch errors are
     * only logged.
     */
    private void addChannel(String sessionKey, String channelId, long startSeqExternalValue) {
        if (TextUtils.isEmpty(channelId)) {
            return;
        }

        ChannelRepository channelRepository = getChannelRepository(sessionKey);

        channelRepository.fetchChannel(channelId)
                .subscribe(channel -> {
                    // A value of 0 keeps the fetched start sequence; example: a join with startSeq
                    // 57 stores 57, while a join with 0 keeps the fetched value.
                    if (startSeqExternalValue != 0L) {
                        channel.setStartSeq(startSeqExternalValue);
                    }
                    channelRepository.addChannel(channel, true);
                }, BaseLog::w);
    }

    private void requestChannelVisible(String sessionKey, String channelId) {
        if (TextUtils.isEmpty(channelId)) {
            return;
        }

        // Errors are logged and then turned into completion, so a failed visibility request never
        // reaches an error handler.
        getChannelRepository(sessionKey).setDisplay(channelId, true)
                .doOnError(throwable -> BaseLog.w("exception in setDisplay", throwable))
                .onErrorComplete().subscribe();
    }

    /**
     * Resolves the current member id with a blocking call on every use and compares it with
     * memberId; either one being null yields false.
     */
    private boolean isMe(String sessionKey, String memberId) {
        String myMemberId = DataComponent.getMyMemberId(sessionKey).blockingGet();
        if (memberId == null || myMemberId == null) {
            return false;
        }
        return myMemberId.equals(memberId);
    }

    /**
     * Example: a key the tenant manager finds gets that tenant's repository, which is cached; an
     * unknown key gets the default repository, cached only when the key equals the active login's
     * session key, otherwise the blocking tenant lookup repeats on the next call.
     */
    public ChannelRepository getChannelRepository(String sessionKey) {
        ChannelRepository channelRepository = channelRepositoryMap.get(sessionKey);
        if (channelRepository == null) {
            // The lookup blocks until the tenant manager answers; a null result falls back to the
            // default repository.
            MultiTenantItem multiTenantItem = multiTenantItemManager.findBySessionKey(sessionKey).blockingGet();
            if (multiTenantItem != null) {
                channelRepository = DataComponent.getChannelRepository(multiTenantItem);
                channelRepositoryMap.put(sessionKey, channelRepository);
            } else {
                channelRepository = DataComponent.getChannelRepository();
                LoginInfo activeLoginInfo = DataComponent.getActiveLoginInfo();
                if (activeLoginInfo != null && sessionKey.equals(activeLoginInfo.session.getKeyValue())) {
                    channelRepositoryMap.put(sessionKey, channelRepository);
                }
            }
        }
        return channelRepository;
    }

    /**
     * Follows the same lookup and caching rules as getChannelRepository, for message repositories.
     */
    public MessageRepository getMessageRepository(String sessionKey) {
        MessageRepository messageRepository = messageRepositoryMap.get(sessionKey);
        if (messageRepository == null) {
            MultiTenantItem multiTenantItem = multiTenantItemManager.findBySessionKey(sessionKey).blockingGet();
            if (multiTenantItem != null) {
                messageRepository = DataComponent.getMessageRepository(multiTenantItem);
                messageRepositoryMap.put(sessionKey, messageRepository);
            } else {
                messageRepository = DataComponent.getMessageRepository();
                LoginInfo activeLoginInfo = DataComponent.getActiveLoginInfo();
                if (activeLoginInfo != null && sessionKey.equals(activeLoginInfo.session.getKeyValue())) {
                    messageRepositoryMap.put(sessionKey, messageRepository);
                }
            }
        }
        return messageRepository;
    }

    /**
     * Same lookup and caching rules, returning the tenant's messenger member repository or the
     * default one.
     */
    public MemberRepository getMemberRepository(String sessionKey) {
        MemberRepository memberRepository = memberRepositoryMap.get(sessionKey);
        if (memberRepository == null) {
            MultiTenantItem multiTenantItem = multiTenantItemManager.findBySessionKey(sessionKey).blockingGet();
            if (multiTenantItem != null) {
                memberRepository = DataComponent.getMessengerMemberRepository(multiTenantItem);
                memberRepositoryMap.put(sessionKey, memberRepository);
            } else {
                memberRepository = DataComponent.getMessengerMemberRepository();
                LoginInfo activeLoginInfo = DataComponent.getActiveLoginInfo();
                if (activeLoginInfo != null && sessionKey.equals(activeLoginInfo.session.getKeyValue())) {
                    memberRepositoryMap.put(sessionKey, memberRepository);
                }
            }
        }
        return memberRepository;
    }

    /**
     * Same lookup and caching rules, for the command data source that receives command dialog
     * messages.
     */
    public CommandDataSource getCommandRepository(String sessionKey) {
        CommandDataSource commandRepository = commandRepositoryMap.get(sessionKey);
        if (commandRepository == null) {
            MultiTenantItem multiTenantItem = multiTenantItemManager.findBySessionKey(sessionKey).blockingGet();
            if (multiTenantItem != null) {
                commandRepository = DataComponent.getCommandRepository(multiTenantItem);
                commandRepositoryMap.put(sessionKey, commandRepository);
            } else {
                commandRepository = DataComponent.getCommandRepository();
                LoginInfo activeLoginInfo = DataComponent.getActiveLoginInfo();
                if (activeLoginInfo != null && sessionKey.equals(activeLoginInfo.session.getKeyValue())) {
                    commandRepositoryMap.put(sessionKey, commandRepository);
                }
            }
        }
        return commandRepository;
    }
}
